package com.dx.reporting;

import com.dx.common.IOUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Map;

import org.dom4j.Element;

public class ReportImage extends ConditionalElement implements ReportObject {
	private String url;
	private Float width;
	private Float height;
	
	
	public ReportImage(Element el) {
		this.url = el.attributeValue("src");
		String width = el.attributeValue("width");
		String height = el.attributeValue("height");
		
		if (width != null) {
			this.width = Float.parseFloat(width);
		} else {
			this.width = Float.MAX_VALUE;
		}
		
		if (height != null) {
			this.height = Float.parseFloat(height);
		} else {
			this.height = Float.MAX_VALUE;
		}
	}
	
	
	@Override
	public void process(Document doc, PdfWriter writer, Map values) throws Exception {
		com.lowagie.text.Image img = getImage(values); 
		if (img != null) {
			doc.add(img);
		}
	}
	
	
	public com.lowagie.text.Image getImage(Map values) throws Exception {
		try {
			Image img = Image.getInstance(IOUtil.readFully(IOUtil.openConnection(new URL(Template.parse(url, values))).getInputStream()));
			if (img != null && (width != null || height != null)) {
				float w = img.getWidth();
				float h = img.getHeight();
				float scale = 1f;
				if (w > width || h > height) {
					float wScale = (width == Float.MAX_VALUE)? 1f : width / w;
					float hScale = (height == Float.MAX_VALUE)? 1f : height / h;
					if (wScale > hScale) {
						scale = hScale;
					} else {
						scale = wScale;
					}
				}
				w *= scale;
				h *= scale;
				img.scaleAbsolute(w, h);
			}
			return img;
			
		} catch (FileNotFoundException e) {
			return null;
		}
	}
	
}
