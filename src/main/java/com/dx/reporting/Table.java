package com.dx.reporting;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.dom4j.Element;

public class Table extends ConditionalElement implements ReportObject{
    private float[] columnWidths;
    private ArrayList rows = new ArrayList();
    private float width = 100;
    private int align;
    private ReportFont font;
    private Insets insents;//top,left,bottom,right
    
    public Table(ReportFont defaultFont, Element element) {
        String columns = element.attributeValue("columns");
        StringTokenizer tokenizer = new StringTokenizer(columns, ",");
        columnWidths = new float[tokenizer.countTokens()];
        for (int i = 0;i < columnWidths.length; i++) {
            columnWidths[i] = Float.valueOf(tokenizer.nextToken()).floatValue();
        }
        String strWidth = element.attributeValue("width");
        if(strWidth != null){
            width = Float.valueOf(strWidth).floatValue();
        }
        String strInsets = element.attributeValue("insets");
        if(strInsets != null){
            StringTokenizer insetsTokenizer = new StringTokenizer(strInsets,",");
            int top = Integer.valueOf(insetsTokenizer.nextToken()).intValue();
            int left = Integer.valueOf(insetsTokenizer.nextToken()).intValue();
            int bottom = Integer.valueOf(insetsTokenizer.nextToken()).intValue();
            int right = Integer.valueOf(insetsTokenizer.nextToken()).intValue();
            this.insents = new Insets(top,left,bottom,right);
        }else{
            String strPadding = element.attributeValue("cellpadding");
            if(strPadding != null){
                int padding = Integer.valueOf(strPadding).intValue();
                this.insents = new Insets(padding,padding,padding,padding);
            }
        }
        align = ReportUtil.parseHorizontalAlignment(element.attributeValue("align"));
        Element fontElement = element.element("font");
        font = defaultFont;
        for (Iterator iterator = element.elementIterator();iterator.hasNext(); ) {
            Element rowElement = (Element)iterator.next();
            if (rowElement.getName().equals("font")) {
                font = new ReportFont(defaultFont, fontElement);
            }else if (rowElement.getName().equals("tr")) {
                Row row = new Row(defaultFont, rowElement);
                row.setExpression(rowElement);
                rows.add(row);
            } else if (rowElement.getName().equals("iterator")) {
                TableIterator tableIterator = new TableIterator(defaultFont,rowElement);
                tableIterator.setExpression(rowElement);
                rows.add(tableIterator);
            }
        }
    }
    
    public void process(Document document, PdfWriter writer, Map values) throws Exception {
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(width);
        table.setHorizontalAlignment(align);
        for (int i = 0;i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof Row) {
                if(((Row)row).shouldProcess(values))
                    ((Row)row).process(table, values);
            }
            else{
                if(((TableIterator)row).shouldProcess(values))
                    ((TableIterator)row).process(table, values);
            }
        }
        document.add(table);
    }

    private class Row extends ConditionalElement{
        private ArrayList<Column> columns = new ArrayList<Column>();

        public Row(ReportFont defaultFont,Element element) {
            Element fontElement = element.element("font");
            if (fontElement != null)
                defaultFont = new ReportFont(defaultFont, fontElement);
            this.setExpression(element);
            for (Iterator iterator = element.elementIterator("td"); iterator.hasNext(); ) {
                Element columnElement = (Element)iterator.next();
                Column column = new Column(defaultFont,columnElement);
                column.setExpression(columnElement);
                columns.add(column);
            }
        }
        
        public void process(PdfPTable table,Map values) throws Exception{
            for(int i = 0;i < columns.size();i++) {
                Column column = columns.get(i);
                if (column.shouldProcess(values))
                    table.addCell(column.process(values,null,null));
            }
            
        }
    }
    
    private class Column extends ConditionalElement{
        int colspan = 1;
        private int border = 0;
        private int align = 0;
        private Color borderColor;
        private ReportParagraph paragraph;
        private float borderWidth = 1;
        private ReportImage image;
        private boolean srv = false;
        private String srvField;
        private String lastValue;
        private String lastSrvFieldValue;
        private Float fixedHeight;
        
        private int valign;

        public Column(ReportFont defaultFont,Element element) {
            String strSpan = element.attributeValue("colspan");
            if(strSpan != null){
                this.colspan = Integer.valueOf(strSpan).intValue();
            }

            String strSrv = element.attributeValue("srv");
            if(strSrv != null){
                this.srv = Boolean.valueOf(strSrv).booleanValue();
            }
            
            this.srvField = element.attributeValue("srvfield");

            String strBorder = element.attributeValue("border");
            if(strBorder != null){
                StringTokenizer tokenizer = new StringTokenizer(strBorder,",");
                while(tokenizer.hasMoreTokens()){
                    String b = tokenizer.nextToken().trim();
                    if(b.equals("left"))
                        border |= Rectangle.LEFT;
                    else if(b.equals("right"))
                        border |= Rectangle.RIGHT;
                    else if(b.equals("top"))
                        border |= Rectangle.TOP;
                    else if(b.equals("bottom"))
                        border |= Rectangle.BOTTOM;
                }
            }

            String strFixedHeight = element.attributeValue("height");
            if(strFixedHeight != null)
                this.fixedHeight = Float.valueOf(strFixedHeight);
            
            String strBorderWidth = element.attributeValue("border-width");
            if(strBorderWidth != null)
                this.borderWidth = Float.valueOf(strBorderWidth).floatValue();

            this.borderColor = ReportUtil.parseColor(element.attributeValue("border-color"));
            this.align = ReportUtil.parseHorizontalAlignment(element.attributeValue("align"));
            this.valign = ReportUtil.parseVerticalAlignment(element.attributeValue("valign"));
            Element imageElement = element.element("img");
            if(imageElement != null){
                image = new ReportImage(imageElement);
                image.setExpression(imageElement);
            }
            else{
                paragraph = new ReportParagraph(defaultFont, element);
                paragraph.setExpression(element);
            }
        }
        
        public void clear(){
            lastValue = null;
        }
        
        public PdfPCell process(Map values,DefaultDataObject object,DefaultDataObject lastObject) throws Exception{
            PdfPCell cell;
            if (image != null) {
                Image img = image.getImage(values);
                if (img != null)
                    cell = new PdfPCell(img);
                else
                    cell = new PdfPCell((Image)null);
            }
            else if(srv){
                String value = paragraph.getValue(values);
                if(lastValue != null && lastValue.equals(value)){
                    cell = new PdfPCell((Paragraph)null);
                    lastValue = value;
                }
                else{
                    lastValue = value;
                    cell = new PdfPCell(paragraph.process(values));
                }
            }
            else if(srvField != null){
                Object value = object.getValue(srvField);
                if(lastObject != null && Util.equals(value, lastObject.getValue(srvField))){
                    cell = new PdfPCell((Paragraph)null);
                }
                else{
                    cell = new PdfPCell(paragraph.process(values));
                }
            }
            else{
                cell = new PdfPCell(paragraph.process(values));
            }
            if(fixedHeight != null)
                cell.setFixedHeight(fixedHeight);
            cell.setColspan(colspan);
            cell.setBorder(border);
            cell.setBorderWidth(borderWidth);
            cell.setBorderColor(borderColor);
            cell.setHorizontalAlignment(align);
            cell.setVerticalAlignment(valign);
            if(insents != null){
                cell.setPaddingLeft(insents.left);
                cell.setPaddingBottom(insents.bottom);
                cell.setPaddingRight(insents.right);
                cell.setPaddingTop(insents.top);
            }
            return cell;
        }
    }
    
    private class TableIterator extends ConditionalElement{
        private ArrayList<Column> columns = new ArrayList<Column>();
        private String name;
        private String sql;
        private Break breaker;
        private String rowIfExpression = null;

        public TableIterator(ReportFont defaultFont,Element element) {
            this.name = element.attributeValue("name");
            if(this.name == null)
                sql = element.getTextTrim();
            Element breakElement = element.element("break");
            if(breakElement != null){
                breaker = new Break(defaultFont,breakElement);
                breaker.setExpression(breakElement);
            }
            Element fontElement = element.element("font");
            if (fontElement != null)
                defaultFont = new ReportFont(defaultFont, fontElement);
            
            for (Iterator iterator = element.elementIterator("td"); iterator.hasNext(); ) {
                Element columnElement = (Element)iterator.next();
                Column column = new Column(defaultFont,columnElement);
                column.setExpression(columnElement);
                columns.add(column);
            }
            
            this.rowIfExpression = element.attributeValue("rowif");
        }
        
        public void process(PdfPTable table,Map values) throws Exception {
            if (name != null)
                process(((List)values.get(name)).iterator(),table,values);
            else
                process(DataObject.load(DefaultDataObject.class, Template.parse(sql, values)).iterator(),table,values);
        }
        
        private void process(Iterator iterator,PdfPTable table,Map values) throws Exception {
            for (int i = 0;i < columns.size(); i++)
                columns.get(i).clear();
            DefaultDataObject lastObject = null;
            DefaultDataObject nextObject = iterator.hasNext() ? (DefaultDataObject)iterator.next() : null;
            while (nextObject != null) {
                values.remove("iterator");
                DefaultDataObject dataObject = nextObject;
                nextObject = iterator.hasNext() ? (DefaultDataObject)iterator.next() : null;

                //break before values
                values.put("iterator", dataObject);
                if (breaker != null && !breaker.after)
                    breaker.process(this,table,values,nextObject);
                if (shouldProcessRow(values)) {
                    for (int i = 0; i < columns.size(); i++) {
                        Column column = columns.get(i);
                        if (column.shouldProcess(values))
                            table.addCell(column.process(values,dataObject,lastObject));
                    }
                }
                lastObject = dataObject;
                //break after values
                if (breaker != null && breaker.after)
                    breaker.process(this,table,values,nextObject);

            }
            values.remove("iterator");
        }
        
        public boolean shouldProcessRow(Map values) throws Exception{
            if(this.rowIfExpression != null){
                String result = Template.parse(this.rowIfExpression,values);
                return result.equals("true");
            }
            return true;
        }
    }

    private class Break extends ConditionalElement{
        private ReportFont reportFont;
        private String breakField;
        private Object lastBreakValue;
        private ArrayList<Row> rows = new ArrayList<Row>();
        private boolean after = false;
        
        private Break(ReportFont defaultFont,Element element){
            Element fontElement = element.element("font");
            if (fontElement != null)
                this.reportFont = new ReportFont(defaultFont, fontElement);
            else
                this.reportFont = defaultFont;
            String strAfter = element.attributeValue("after");
            after = strAfter != null && strAfter.equals("true");
            for(Iterator rowIterator = element.elementIterator("tr");rowIterator.hasNext();){
                Element rowElement = (Element)rowIterator.next();
                rows.add(new Row(reportFont,rowElement));
            }
            breakField = element.attributeValue("field");
        }
        
        public void process(TableIterator iterator,PdfPTable table,Map values,DefaultDataObject nextObject) throws Exception {
            if (shouldProcess(values)) {
                Object current = ((DefaultDataObject)values.get("iterator")).getValue(breakField);
                Object value = after ?
                    ((nextObject == null) ? null : nextObject.getValue(breakField)) :
                    current;
                if (!Util.equals(after ? current : lastBreakValue, value)) {
                    doBreak(iterator, table, value, values);
                    this.lastBreakValue = value;
                }
            }
        }
        
        private void doBreak(TableIterator iterator,PdfPTable table,Object breakValue,Map values) throws Exception {
            for (int i = 0;i < rows.size(); i++) {
                Row row = rows.get(i);
                if (row.shouldProcess(values))
                    row.process(table, values);        
            }
        }
        
    }
    
}
