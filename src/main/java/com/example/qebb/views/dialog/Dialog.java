/*
 * Shows a translucent, full-screen dialog with a title and either a text message or a
 * caller-supplied view, plus accept and cancel buttons and a close control. The constructors only
 * store values. onCreate inflates the layout, finds the views, applies the visibility flags and
 * wraps each button so it dismisses the dialog before calling the optional listener. setTitle,
 * setMessage, setView and setCloseIcon write to views found in onCreate, so they need it to have
 * run. When built with linearLayout, textView and drawable_icon, tapping rela or pressing back
 * restores that row to a white background, black text and the given icon before dismissing.
 */
package com.example.qebb.views.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;

public class Dialog extends android.app.Dialog {

    TextView titleTextView;
    TextView messageTextView;
    TextView close;

    Button buttonAccept;
    Button buttonCancel;

    String title;
    String message;

    /**
     * Both flags hide when true: ok hides the accept and cancel buttons, and closeBoo hides the
     * close control.
     */
    boolean ok;
    boolean closeBoo;

    int closeIcon;

    LinearLayout layout;
    LinearLayout linearLayout;
    TextView textView;
    RelativeLayout rela;

    Context context;
    int drawable_icon;

    public Dialog(Context context, String title, String message, boolean ok, boolean closeBoo) {
        super(context, android.R.style.Theme_Translucent);
        this.message = message;
        this.title = title;
        this.ok = ok;
        this.closeBoo = closeBoo;
    }

    View.OnClickListener onAcceptButtonClickListener;
    View.OnClickListener onCancelButtonClickListener;
    View.OnClickListener onCloseButtonClickListener;

    View view;


    public Dialog(Context context, String title, View view, boolean ok, boolean closeBoo) {
        super(context, android.R.style.Theme_Translucent);

        this.view = view;
        this.title = title;
        this.ok = ok;
        this.closeBoo = closeBoo;
    }

    public Dialog(Context context, String title, View view, boolean ok, boolean closeBoo, LinearLayout linearLayout, TextView textView, int drawable_icon) {
        super(context, android.R.style.Theme_Translucent);

        this.view = view;
        this.title = title;
        this.ok = ok;
        this.closeBoo = closeBoo;
        this.linearLayout = linearLayout;
        this.textView = textView;
        // context is stored only by this constructor. The restore code that uses it runs only when
        // linearLayout is non-null, and only this constructor sets linearLayout.
        this.context = context;
        this.drawable_icon = drawable_icon;

    }


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        this.close = (TextView) this.findViewById(R.id.button_close);

        buttonAccept = (Button) this.findViewById(R.id.button_accept);
        buttonCancel = (Button) this.findViewById(R.id.button_cancel);

        if (ok) {
            buttonAccept.setVisibility(android.view.View.GONE);
            buttonCancel.setVisibility(android.view.View.GONE);
        } else {
            buttonAccept.setVisibility(android.view.View.VISIBLE);
            buttonCancel.setVisibility(android.view.View.VISIBLE);
        }
        if (closeBoo){
            close.setVisibility(View.GONE);
        }else{
            close.setVisibility(View.VISIBLE);
        }
        rela = (RelativeLayout) findViewById(R.id.rela);
        // Tapping rela closes the dialog like the close control does, but it calls no listener.
        rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a linearLayout the tap only dismisses. With a linearLayout but no
                // textView, only the background is reset.
                if (linearLayout != null) {
                    linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                    if (textView != null)
                    {

                        // 0xff000000 is opaque black in ARGB.
                        textView.setTextColor(0xff000000);
                        Drawable drawable_size = context.getResources().getDrawable(drawable_icon);
                        // setCompoundDrawables draws nothing without bounds, so they are set to
                        // the drawable's minimum width and height.
                        drawable_size.setBounds(0, 0, drawable_size.getMinimumWidth(), drawable_size.getMinimumHeight());
                        textView.setCompoundDrawables(drawable_size, null, null, null);
                    }

                }
                dismiss();
            }
        });


        titleTextView = (TextView) this.findViewById(R.id.title);
        // This runs after titleTextView is found, since setTitle writes to it; a null title hides
        // the view.
        this.setTitle(title);

        this.layout = (LinearLayout) this.findViewById(R.id.content);

        // A custom view takes precedence over the message. In that case messageTextView is never
        // looked up and stays null unless set through its setter.
        if (view != null) {

            this.setView(view);

        } else {
            messageTextView = (TextView) this.findViewById(R.id.message);
            messageTextView.setVisibility(android.view.View.VISIBLE);
            this.setMessage(message);
        }

        buttonAccept.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed first, then the optional listener runs with the clicked
                // button.
                dismiss();

                if (onAcceptButtonClickListener != null) {
                    onAcceptButtonClickListener.onClick(v);
                }
            }
        });

        buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if (onCancelButtonClickListener != null) {
                    onCancelButtonClickListener.onClick(v);
                }
            }
        });

        close.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if (onCloseButtonClickListener != null) {
                    onCloseButtonClickListener.onClick(v);
                }
            }
        });
    }


    public void setCloseIcon(int closeIcon) {
        this.closeIcon = closeIcon;
        // close is assigned in onCreate, so this must be called after the dialog has been created.
        this.close.setBackgroundResource(closeIcon);
    }

    public String getMessage() {
        return message;
    }

    public void setView(View view) {
        this.view = view;
        // The WRAP_CONTENT values are overwritten below, so the view fills layout with 15-pixel
        // side margins and is centred vertically.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        lp.leftMargin = 15;
        lp.rightMargin = 15;
        view.setLayoutParams(lp);

        layout.setOrientation(LinearLayout.VERTICAL);
        // Each call appends another child to layout, and earlier views stay.
        layout.addView(view);
    }

    public void setMessage(String message) {
        this.message = message;
        // This writes to messageTextView, which onCreate finds only when no custom view was given.
        this.messageTextView.setText(message);
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }

    public void setMessageTextView(TextView messageTextView) {
        // Only the field is replaced; listeners and visibility set in onCreate stay on the views
        // found there.
        this.messageTextView = messageTextView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // A null title hides the title view rather than showing empty text.
        if (title == null) {
            this.titleTextView.setVisibility(android.view.View.GONE);
        } else {
            this.titleTextView.setVisibility(android.view.View.VISIBLE);
            this.titleTextView.setText(title);
        }
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public Button getButtonAccept() {
        return buttonAccept;
    }

    public void setButtonAccept(Button buttonAccept) {
        // As with the other view setters, only the field changes; the dismissing click wrapper
        // stays on the button found in onCreate.
        this.buttonAccept = buttonAccept;
    }

    public Button getButtonCancel() {
        return buttonCancel;
    }

    public void setButtonCancel(Button buttonCancel) {
        this.buttonCancel = buttonCancel;
    }

    /**
     * Before onCreate, the listener is stored and later called by the wrapper after dismiss. After
     * onCreate, the wrapper likewise picks it up, so the button still dismisses. The same holds for
     * the cancel and close setters.
     */
    public void setOnAcceptButtonClickListener(android.view.View.OnClickListener onAcceptButtonClickListener) {
        this.onAcceptButtonClickListener = onAcceptButtonClickListener;

    }

    public void setOnCancelButtonClickListener(android.view.View.OnClickListener onCancelButtonClickListener) {
        this.onCancelButtonClickListener = onCancelButtonClickListener;
    }

    public void setOnCloseButtonClickListener(android.view.View.OnClickListener onCloseButtonClickListener) {
        this.onCloseButtonClickListener = onCloseButtonClickListener;

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Without linearLayout, back and every other key get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Here back restores the row's look the same way a tap on rela does, dismisses the
            // dialog, and returns true to consume the event.
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                if (textView != null)
                {
                    textView.setTextColor(0xff000000);
                    Drawable drawable = context.getResources().getDrawable(drawable_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                }

                dismiss();

                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);


    }


}
