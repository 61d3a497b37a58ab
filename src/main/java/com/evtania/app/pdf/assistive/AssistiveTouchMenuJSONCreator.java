package com.evtania.app.pdf.assistive;

/**
 * Reports Type.JSON, which PersistableAssistiveTouchMenu records when built from it.
 */
public class AssistiveTouchMenuJSONCreator extends DefaultAssistiveTouchMenuCreator {

    public AssistiveTouchMenuJSONCreator(String title) {
        super(title);
    }

    @Override
    public Type getType() {
        return Type.JSON;
    }

    public void createFromJSON(String json) {
        throw new RuntimeException("Not implemented.");
    }
}
