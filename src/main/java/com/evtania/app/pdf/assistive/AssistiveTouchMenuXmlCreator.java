package com.evtania.app.pdf.assistive;

/**
 * Reports Type.XML, which PersistableAssistiveTouchMenu records when built from it.
 */
public class AssistiveTouchMenuXmlCreator extends DefaultAssistiveTouchMenuCreator {

    public AssistiveTouchMenuXmlCreator(String title) {
        super(title);
    }

    @Override
    public Type getType() {
        return Type.XML;
    }

    public void createFromXmlResource(String xmlResId) {
        throw new RuntimeException("Not implemented.");
    }
}
