/*
 * Callbacks reporting a WheelView2's value changes and when its scrolling starts and ends.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener2 {

	  void onChanged(WheelView2 wheel, int oldValue, int newValue);

	  void onScrollingStarted(WheelView2 wheel);


	  void onScrollingFinished(WheelView2 wheel);
	}
