/*
 * Callbacks for dialog button actions: select, finish, cancel and clear.
 */
package kankan.wheel.widget;

public interface MultiPickDialogListener {

    public void onSelect();
    public void onFinish();
    public void onCancel();
    public void onClear();
}
