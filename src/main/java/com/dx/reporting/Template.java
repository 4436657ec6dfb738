/*
 * Renders a Velocity template string into text, using a context of helper objects built partly
 * from the caller's map. The static block configures the Velocity engine once, when the class
 * loads, and lets #set assign null. Any parse call therefore runs on an engine that is already set
 * up.
 */
package com.dx.reporting;

import com.dx.common.ExceptionHandler;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class Template {
    static{
        try {
            Properties pops = new Properties();
            pops.setProperty("directive.set.null.allowed", "true");
            Velocity.init(pops);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }
    
    public static String parse(String template,Map values) throws Exception {
        VelocityContext context = new VelocityContext();
        context.put("sys",new Sys(values));
        context.put("db",new DB());
        context.put("session",new Session(values));
        context.put("format",new Format());
        context.put("date",new ReportDate());
        context.put("String",String.class);
        // The iterator entry is exposed only when the map has that key, so otherwise templates see
        // it as undefined.
        if(values.containsKey("iterator"))
            context.put("iterator",values.get("iterator"));
        StringWriter writer = new StringWriter();
        Velocity.evaluate(context,writer,"dxReport",template);
        return writer.getBuffer().toString();
    }
    
}
