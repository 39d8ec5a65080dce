/*
 * Shows a fixed-size popup for one bill number whose action button opens AddComplainActivity with
 * that number, and whose close button only dismisses. Both buttons end in dismiss, and the dismiss
 * listener runs on every dismissal: it notifies the optional listener and, when the checkbox is
 * ticked, stores "check" under the key "ads" through SPUtils. The window width is the screen width
 * minus 32 dp, and the height is 17/18 of that width. Touches outside the window do not close it.
 */
package com.evvimex.customerlib.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdcl.utils.KScreen;
import com.evvimex.customerlib.R;
import com.evvimex.lib.activity.AddComplainActivity;
import com.evvimex.lib.utils.SPUtils;

@SuppressLint("InlinedApi")
public class ComplainDialog extends Dialog {

    private Context context;
    /**
     * Optional; it is read only when the dialog is dismissed, so it can be set before or after
     * show.
     */
    private ClickListenerInterface listener;
    private String billno;

    public void setLisntener(ClickListenerInterface listener) {
        this.listener = listener;
    }


    public interface ClickListenerInterface {
        public void doCancel();

    }

    public ComplainDialog(Context context, String billno) {
        super(context, R.style.dialog);
        this.context = context;
        this.billno = billno;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are built here rather than in the constructor, so the content and window size are
        // applied when the dialog is first created.
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's own root size is ignored and the window size
        // set at the end of init decides the dimensions.
        View view = inflater.inflate(R.layout.ap_complain_pop, null);
        setContentView(view);

        TextView close = (TextView) view.findViewById(R.id.at_complain_close_txt);
        final CheckBox box = (CheckBox) view.findViewById(R.id.at_complain_get_check);
        TextView get = (TextView) view.findViewById(R.id.at_complain_get_txt);


        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        get.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bill number given to the constructor travels as the "billno" extra; dismiss
                // runs after the start, so the dismiss listener fires too.
                context.startActivity(new Intent(context, AddComplainActivity.class).putExtra("billno", billno));
                dismiss();
            }
        });
        // Runs for every dismissal, from either button or from code, so the flag is saved even
        // when the user only closes the popup.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.doCancel();
                }
                if (box.isChecked()) {
                    SPUtils.put(context, "ads", "check");
                }
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: a 1080 px wide screen at density 3 gives 1080 - 96 = 984 px wide, and 984 * 17
        // / 18 = 929 px high after integer division.
        lp.width = KScreen.screenSize.x - KScreen.dip2px(context, 32);
        lp.height = lp.width * 17 / 18;
        dialogWindow.setAttributes(lp);

        setCanceledOnTouchOutside(false);

    }

}
