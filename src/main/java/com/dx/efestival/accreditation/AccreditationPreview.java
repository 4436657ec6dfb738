/*
 * Renders an accreditation card as HTML in a read-only editor pane from a Velocity template.
 * load() reads the template file on a background thread once the partner is known; select()
 * evaluates it with the PrintAccreditCard singleton as context and shows the result. A person
 * selected before the template is ready is stored and rendered when loading finishes.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.gui.PageBorder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.JEditorPane;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class AccreditationPreview extends JEditorPane {

	private String template;
	private AccreditetPerson person;
	private String filename;
	
	public AccreditationPreview( final String filename ) {
		this.filename = filename;
		setBorder(new PageBorder());
		setEditable(false);
		// Set before any text so that setText later parses the rendered template as HTML.
		setContentType( "text/html" );
	}
	
	/**
	 * Reads the template from the partner's layout, so only once logged in.
	 */
	public void load() {
		new Thread( new Runnable() {
	    
			@Override
	    	public void run() {	    		
			    // init the Velocity runtime engine, then read the layout template
				try {
				    Properties props = new Properties();
				    props.put("runtime.log.logsystem.class",
				              "org.apache.velocity.runtime.log.AvalonLogChute");
	
				    Velocity.init(props);
	
				    Velocity.init(); 
	
				    StringBuffer buf = new StringBuffer();
				    BufferedReader reader = new BufferedReader( new InputStreamReader( getLayoutInputStream(filename) ) );
				     
				    
				    // readLine drops line endings, so the lines are joined with nothing between
				    // them.
				    String line = reader.readLine();
				    while( line != null ) {
				    	buf.append( line );
				    	line = reader.readLine();
					}
				    
				    template = buf.toString();
				    
				} catch (Exception e) {
					GuiUtil.showError(e);
					// An empty template makes later renders produce an empty page instead of
					// waiting for a template that never comes.
					template = "";
				}
	    		
		    	// Catches up on a selection made while the template was still loading.
		    	if( person != null ) {
		    		select(person);
		    	}
	    		
	    	}
		}).start();
	}
	
	public InputStream getLayoutInputStream( final String filename ) throws IOException {
	    return AccreditationLayout.findLayout().getInputStream(filename);
	}
	
	public void select(AccreditetPerson person ) {
		
		// Stored first, even when nothing can be rendered yet, so load() can render it later.
		this.person = person;
		
		if( person == null ) {
			setText("");
			return;
		}
		
        // render the template
        try
        {
		    // Not loaded yet: the pane keeps its previous content until load() calls back.
		    if( template == null ) {
		    	return;
		    }
        	
        	
        	StringWriter writer = new StringWriter();
        	VelocityContext context = new VelocityContext();

		    // The person is not put into the context; the template reads it through the singleton,
		    // which the panel updates before calling select.
		    context.put("ctx", PrintAccreditCard.getInstance() );
					    
	        Velocity.evaluate( context, writer, "accreditation", template);
	         

	        String content = writer.getBuffer().toString();
			setText( content);
	        repaint();
        }
        catch( IOException e )
        {
        	GuiUtil.showError(e);
        }
        	    
	}
}
