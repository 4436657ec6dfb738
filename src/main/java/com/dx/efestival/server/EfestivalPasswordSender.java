/*
 * Handles an HTTP GET that looks up one person by the user_id and p_id request parameters and
 * calls resendPassword on the first match. Both parameters pass through getParam. The result, or
 * any exception thrown along the way, is turned into a small XML document by sendResult, so both
 * success and failure are answered as an OK or NOK status inside the same result element.
 */
package com.dx.efestival.server;

import com.dx.db.DataObject;
import com.dx.efestival.model.Person;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EfestivalPasswordSender extends HttpServlet
{
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            // If either parameter is missing or is not a whole number, this throws, so the query
            // below only runs with two parsed ids.
            long userID = getParam(request, "user_id");
            long partnerID = getParam(request, "p_id");

            // The id is matched together with partner_id, so a user id that belongs to a different
            // partner finds no row.
            List<Person> persons = DataObject.load(Person.class,
                                                   "select * from person where partner_id = ? and id = ?",
                                                   partnerID,
                                                   userID);

            // A null or empty list becomes an ordinary exception, so the caller receives a NOK
            // result carrying this message.
            if(persons == null || persons.size() == 0)
            {
                throw new Exception("Finner ikke bruker");
            }

            persons.get(0).resendPassword();

            sendResult(response, "OK", "Passord sendt");
        }
        catch(Exception e)
        {
            handleError(response, e);
        }
    }

    /**
     * Reads a required numeric parameter. An absent parameter gives an exception whose message is
     * "Mangler " plus the name. Text that Long.valueOf rejects, such as "12a", gives "Feil i "
     * plus the name.
     */
    private long getParam(HttpServletRequest request, String param) throws Exception
    {
        String strParam = request.getParameter(param);

        if(strParam == null)
        {
            throw new Exception("Mangler " + param);
        }

        try
        {
            long value = Long.valueOf(strParam);

            return value;
        }
        catch(NumberFormatException e)
        {
            throw new Exception("Feil i " + param);
        }
    }

    /**
     * Logs the stack trace and reports the exception message as the NOK message; a null message
     * comes out as the text "null" through escapeXml.
     */
    private void handleError(HttpServletResponse response, Exception exception) throws IOException
    {
        exception.printStackTrace();

        sendResult(response, "NOK", exception.getMessage());
    }

    private void sendResult(HttpServletResponse response, String status, String message) throws IOException
    {
        response.setContentType("text/xml");
        response.getWriter().append(String.format("<result><status>%s</status><message>%s</message></result>",
                                                  escapeXml(status), escapeXml(message)));
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Replaces the five XML special characters with entities so a message cannot break the result
     * element; for example a<b & c becomes a&lt;b &amp; c. String.valueOf turns a null argument
     * into "null".
     */
    private static String escapeXml(String text)
    {
        String value = String.valueOf(text);
        StringBuilder builder = new StringBuilder(value.length());

        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);

            switch(c)
            {
            case '<':
                builder.append("&lt;");
                break;
            case '>':
                builder.append("&gt;");
                break;
            case '&':
                builder.append("&amp;");
                break;
            case '"':
                builder.append("&quot;");
                break;
            case '\'':
                builder.append("&apos;");
                break;
            default:
                builder.append(c);
            }
        }

        return builder.toString();
    }
}
