/*
 * Holds an optional "if" attribute; shouldProcess expands it with Template.parse and allows
 * processing only when the result is exactly "true", or always when the attribute is absent.
 */
package com.dx.reporting;

import java.util.Map;

import org.dom4j.Element;

public class ConditionalElement {
	private String expression;

	public void setExpression(Element element) {
		expression = element.attributeValue("if");
	}

	public boolean shouldProcess(Map values) throws Exception {
		if (expression != null) {
			String result = Template.parse(expression, values);
			return result.equals("true");
		} else {
			return true;
		}
	}
}
