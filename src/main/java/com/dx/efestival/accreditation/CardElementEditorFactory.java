/*
 * Maps each element class to its editor so an element's editor can be found from its class.
 */
package com.dx.efestival.accreditation;

import java.util.HashMap;
import java.util.List;

public class CardElementEditorFactory {

    private HashMap<Class, CardElementEditor> editors = new HashMap<Class, CardElementEditor>();

    public void configure(List<CardElementEditor> editors) {
        this.editors.clear();
        for (int i = 0; i < editors.size(); i++) {
            CardElementEditor cardElementEditor = editors.get(i);
            this.editors.put(cardElementEditor.getElementType(), cardElementEditor);
        }
    }

    /**
     * The lookup uses the exact runtime class, so a subclass without its own editor gets null.
     */
    public CardElementEditor getEditor(CardElement element) {
        return editors.get(element.getClass());
    }
}
