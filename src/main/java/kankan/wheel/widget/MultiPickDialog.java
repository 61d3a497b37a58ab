/*
 * Shows a dialog whose title and field labels come from one of three modes and passes its button
 * taps to a MultiPickDialogListener. The constructor only stores the context, mode flag, refusal
 * switch and listener. The views are looked up when onCreate inflates the layout, so the public
 * content and content_idea fields stay null until onCreate has run. Clear, select and ensure each
 * call the listener, while the close icon and cancel only dismiss the dialog.
 */
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;

public class MultiPickDialog extends Dialog implements View.OnClickListener {

    private Context context;
    int flag;
    private MultiPickDialogListener pickDialogListener;
    /**
     * This is unboxed in onCreate, so passing null throws there.
     */
    private Boolean isRefuse;

    private TextView cancel;
    public TextView content;
    private TextView ensure;
    private TextView clear;
    private TextView select;
    ImageView cha;
    private TextView title;


    private RelativeLayout rl11;
    private TextView textView;
    private TextView textView1;
    public TextView content_idea;
    TextView titleTextview;


    public MultiPickDialog(Context context, int flag, Boolean isRefuse, MultiPickDialogListener pickDialogListener) {
        super(context, R.style.blend_theme_dialog1);

        this.context = context;
        this.flag = flag;
        this.pickDialogListener = pickDialogListener;
        this.isRefuse = isRefuse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout wrap = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.multiblend_dialog_preview_layout, null);


        content = (TextView) wrap.findViewById(R.id.content);

        clear = (TextView) wrap.findViewById(R.id.clear);
        ensure = (TextView) wrap.findViewById(R.id.ensure);
        cancel = (TextView) wrap.findViewById(R.id.cancel);
        select = (TextView) wrap.findViewById(R.id.select);
        cha = (ImageView) wrap.findViewById(R.id.cha);
        title = (TextView) wrap.findViewById(R.id.title);

        rl11 = (RelativeLayout) wrap.findViewById(R.id.rl11);
        textView = (TextView) wrap.findViewById(R.id.textView);
        textView1 = (TextView) wrap.findViewById(R.id.textView1);
        content_idea = (TextView) wrap.findViewById(R.id.content_idea);

        // The isRefuse check runs first, so when it is true flag is ignored and rl11 is hidden.
        // Any flag other than 2 falls through to the last branch.
        if (isRefuse) {
            title.setText("请填写拒签理由");
            textView1.setText("拒签理由");
            rl11.setVisibility(View.GONE);
        } else if (flag == 2) {//转发
            title.setText("请选择转发人员");

            textView.setText("转发人员");
            textView1.setText("转发意见");
        } else {
            title.setText("委托人会议通知");
            textView.setText("被委托人");
            textView1.setText("委托意见");
        }

        // Only these five views get this class as their click handler, so onClick never sees taps
        // from other views.
        clear.setOnClickListener(this);
        select.setOnClickListener(this);
        ensure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        cha.setOnClickListener(this);


        setContentView(wrap);

    }


    @Override
    public void onClick(View view) {
        // The cha and cancel cases only dismiss and never call the listener, so onCancel is not
        // fired from this dialog.
        switch (view.getId()) {
            case R.id.clear:
                // The text is emptied before the listener is told, so onClear sees an empty
                // content field.
                content.setText("");
                pickDialogListener.onClear();
                break;

            case R.id.select:
                // The dialog stays open after onSelect.
                pickDialogListener.onSelect();
                break;
            case R.id.cha:
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ensure:

                // onFinish runs before dismiss, so the listener can still read content and
                // content_idea while the dialog is showing.
                pickDialogListener.onFinish();
                dismiss();
                break;
        }
    }


}
