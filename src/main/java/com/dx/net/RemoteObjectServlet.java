/*
 * A servlet that exposes locally registered objects to remote callers over HTTP. At startup it
 * reads components.xml, creates one instance of each listed class and registers it in
 * RemoteObjectRepository under its interface. Each POST names an interface and a method, and its
 * body carries a serialized Arguments object. The matching registered object is invoked by
 * reflection, and a serialized Result is written back holding either the return value or the
 * thrown exception. Success and failure both get status 200, so callers must inspect the Result to
 * tell them apart.
 */
package com.dx.net;

import com.dx.common.ExceptionHandler;
import com.dx.common.ThreadLocalMap;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RemoteObjectServlet extends HttpServlet {

    /**
     * Set only as the last step of a successful init(), so it stays null if any component fails to
     * load.
     */
    private static RemoteObjectServlet instance;

    /**
     * The classes a request may carry: the project's own (arguments, models, enums) and the JDK's values, dates and
     * collections; any other class in the body is rejected before it is created.
     */
    private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
            "com.dx.**;java.lang.*;java.util.*;java.sql.*;java.math.*;!*");

    public void init() throws ServletException {
        try {
            File setupFile = new File("components.xml");

            if (!setupFile.exists()) {
                throw new ServletException("Finner ikke filen 'components.xml'");
            }

            SAXReader reader = new SAXReader();
            // Do not resolve external entities
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Element root = reader.read(setupFile).getRootElement();

            // Each component element needs interface and class attributes. A missing one makes
            // Class.forName receive null and throw, which ends init() with a ServletException. The
            // implementation is built through its no-argument constructor.
            Iterator iterator = root.elementIterator("component");
            while (iterator.hasNext()) {
                Element componentElement = (Element) iterator.next();
                String strInterface = componentElement.attributeValue("interface");
                String strClass = componentElement.attributeValue("class");
                RemoteObjectRepository.getInstance().register(Class.forName(strInterface),
                        Class.forName(strClass).newInstance());
            }

            instance = this;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            throw new ServletException("Kunne ikke initiere " + getClass().getName(), e);
        }
    }

    /**
     * Returns true only after init() has run to the end in this JVM. Code that runs outside the
     * servlet container sees false.
     */
    public static boolean isOnServer() {
        return instance != null;
    }

    /**
     * The cast is unchecked: the caller gets whatever the repository holds for that interface, or
     * null if nothing is registered.
     */
    public static <T> T getInstance(Class<T> intrf) {
        return (T) RemoteObjectRepository.getInstance().getObject(intrf);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
        IOException {

        String className = request.getParameter("class");
        String methodName = request.getParameter("method");

        try {
            Class clz = Class.forName(className);
            if (clz == null) {
                handleError(response, new Exception("class is null"));
            }
            // The filter must be set before the first readObject, because ObjectInputStream
            // rejects a filter change once reading has started.
            ObjectInputStream input = new ObjectInputStream(request.getInputStream());
            input.setObjectInputFilter(ARGUMENTS_FILTER);
            // If the body's top object is not an Arguments, the cast throws and the catch-all
            // below returns that exception to the caller.
            Arguments args = (Arguments) input.readObject();

            Object object = RemoteObjectRepository.getInstance().getObject(clz);
            if (object == null) {
                handleError(response, new Throwable("Kunne ikke finne passende klasse for interface: " + className));
                return;
            }

            if (clz.isAssignableFrom(object.getClass())) {
                // getMethod finds only public methods whose parameter types match the signature
                // exactly. For example, a signature of {String.class} finds foo(String) but not
                // foo(Object).
                Method method = object.getClass().getMethod(methodName, args.getSignature());

                Object result = method.invoke(object, args.getArguments());

                ObjectOutputStream output = new ObjectOutputStream(response.getOutputStream());
                output.writeObject(new Result(result));
                output.flush();
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                handleError(response, new Exception(object.getClass().getName() + " implementerer ikke " + className));
            }
        } catch (InvocationTargetException e) {
            // The reflective wrapper is stripped off so the caller receives the exception the
            // invoked method itself threw.
            handleError(response, e.getCause());
        } catch (Throwable e) {
            handleError(response, e);
        } finally {
            // Container threads are reused between requests, so per-request thread-local state is
            // cleared whatever the outcome.
            ThreadLocalMap.clear();
        }
    }

    /**
     * An error is written in the same Result format and with the same status as a normal return,
     * so clients can handle one response type.
     */
    private void handleError(HttpServletResponse response, Throwable e) throws IOException {
        ObjectOutputStream output = new ObjectOutputStream(response.getOutputStream());
        output.writeObject(new Result(e));
        output.flush();
        response.setStatus(HttpServletResponse.SC_OK);
    }
}
