/*
 * Row filter for a SearchAndSortTableModel that keeps one search text per column; a row passes
 * only when every column matches its text. Plain values match by case-insensitive substring. Date
 * values also accept a "<" or ">" prefix before a dd.MM.yyyy day, keeping dates up to or from that
 * day.
 */
package com.dx.gui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ColumnSearchFilter implements TableSearchFilter
{
    // 1 per kolonne
    private ArrayList<String> filterTexts = new ArrayList<String>();

    // for datoer
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private Date previousDate;
    private String previousSearchString;

    /**
     * Every column starts with an empty text, which matches anything, and update needs an index
     * below columns.
     */
    public ColumnSearchFilter(int columns)
    {
        for(int i = 0; i < columns; i++)
        {
            filterTexts.add("");
        }
    }

    /**
     * Stops at the first failing column, and the model's column count must not exceed the count
     * given to the constructor.
     */
    public boolean matches(int row, SearchAndSortTableModel model)
    {
        // matcher for alle kolonner
        for(int i = 0; i < model.getColumnCount(); i++)
        {
            if(!matches(i, model.getSearchValue(row, i)))
            {
                return false;
            }
        }
        return true;
    }

    public void update(int column, String text)
    {
        filterTexts.set(column, text);
    }

    private boolean matches(int column, Object object)
    {
        // spesialhåndtering i tilfelle dato (dato-søk fungerer relativt)
        if(object instanceof Date)
        {
            String filterText = filterTexts.get(column);
            if(filterText == null || filterText.length() == 0)
            {
                return true;
            }
            if(filterText.startsWith("<"))
            {
                try
                {
                    // cacher
                    if(previousSearchString == null || !previousSearchString.equals(filterText))
                    {
                        previousSearchString = filterText;
                        // Cleared first so that when parsing fails, the cached string keeps a null
                        // date, and later rows with the same text pass without trying to parse
                        // again.
                        previousDate = null;
                        previousDate = dateFormat.parse(filterText.substring(1));
                    }
                    // The parse yields midnight of the given day, so a date later on that same day
                    // fails the "<" test.
                    return (previousDate == null || previousDate.compareTo((Date) object) >= 0);
                } catch(ParseException e)
                {
                    // ignorerer
                    return true;
                }
            } else if(filterText.startsWith(">"))
            {
                try
                {
                    // cacher
                    if(previousSearchString == null || !previousSearchString.equals(filterText))
                    {
                        previousSearchString = filterText;
                        previousDate = null;
                        previousDate = dateFormat.parse(filterText.substring(1));
                    }
                    return (previousDate == null || previousDate.compareTo((Date) object) <= 0);
                } catch(ParseException e)
                {
                    // ignorerer
                    return true;
                }
            }
        }
        // normal
        String text = object.toString();
        // Non-date values, and dates whose text has neither prefix, fall through to substring
        // matching on toString.
        String filterText = filterTexts.get(column);
        if(filterText == null || filterText.length() == 0)
        {
            return true;
        }
        return text.toLowerCase().contains(filterText.toLowerCase());
    }
}
