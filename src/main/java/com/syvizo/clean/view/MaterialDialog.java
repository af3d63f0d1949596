/*
 * DialogFragment whose layout shows either a message or a text field, chosen by type, with
 * optional left and right buttons. newInstance puts the texts and type into the arguments Bundle,
 * which onCreateView reads back to fill the views, and it sets the listeners on the instance. A
 * button is wired only when its label is non-empty. A tap hides the keyboard and passes the
 * field's text to that button's listener, which must dismiss the dialog itself; with no listener,
 * the tap simply dismisses the dialog.
 */
package com.syvizo.clean.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.pic.international.R;

import org.apache.commons.lang3.StringUtils;

/*****
 * dialog with a title, a message or an input field, and two buttons
 *
 */
public class MaterialDialog extends DialogFragment {

    /**
     * TYPE_NORMAL shows the message; any other value shows the input field, and TYPE_CREATE and
     * TYPE_EDIT differ only in how etValue is used.
     */
    public static final int TYPE_NORMAL = 1;//normal
    public static final int TYPE_CREATE = 2;//create
    public static final int TYPE_EDIT = 3;//edit
    /**
     * The listeners are kept only on this instance, not in the arguments Bundle, so a dialog that
     * the system recreates has none and its buttons then only close it.
     */
    private OnMaterialDialogClickListener onLeftClickListen;
    private OnMaterialDialogClickListener onRightClickListen;

    public static MaterialDialog newInstance(String title, String message, String leftbtn, String rightbtn, OnMaterialDialogClickListener onleftClickListen, OnMaterialDialogClickListener onRightClickListen, int type, String etValue) {
        MaterialDialog fragment = new MaterialDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("leftbtn", leftbtn);
        args.putString("rightbtn", rightbtn);
        args.putString("etValue", etValue);
        args.putInt("type", type);
        fragment.setArguments(args);
        fragment.setOnLeftClickListen(onleftClickListen);
        fragment.setOnRightClickListen(onRightClickListen);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle affects the dialog only because it runs before the dialog is created;
        // STYLE_NO_TITLE drops the platform title bar, leaving the layout's own tv_title.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The values were stored with putString and putInt, and getSerializable returns those same
        // objects, so the casts to String and Integer hold.
        final String title = (String) getArguments().getSerializable("title");
        final String msg = (String) getArguments().getSerializable("message");
        final String left = (String) getArguments().getSerializable("leftbtn");
        String etValue = (String) getArguments().getSerializable("etValue");

        String right = (String) getArguments().getSerializable("rightbtn");
        final int type = (Integer) getArguments().getSerializable("type");
        View view = inflater.inflate(R.layout.layout_material_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_message);
        TextView tvLeft = (TextView) view.findViewById(R.id.tv_left_button);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_right_button);
        final EditText etInput = (EditText) view.findViewById(R.id.et_input);

        if (type == TYPE_NORMAL) {
            etInput.setVisibility(View.GONE);
            tvMsg.setVisibility(View.VISIBLE);
        } else {
            etInput.setVisibility(View.VISIBLE);
            tvMsg.setVisibility(View.GONE);
            // TYPE_CREATE shows etValue as a hint over an empty field, TYPE_EDIT puts it in the
            // field as editable text, and any other non-normal type leaves the field empty.
            if (type == TYPE_CREATE) {
                etInput.setHint(etValue);
            } else if (type == TYPE_EDIT) {
                etInput.setText(etValue);
            }
        }

        // A null or empty title or message leaves the layout's own text in place.
        if (!StringUtils.isEmpty(title))
            tvTitle.setText(title);
        if (!StringUtils.isEmpty(msg))
            tvMsg.setText(msg);
        if (!StringUtils.isEmpty(left)) {
            tvLeft.setText(left);
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard(etInput);
                    // Even in TYPE_NORMAL the hidden field's text is passed, empty unless
                    // something filled it. The listener is called without dismissing, so closing
                    // the dialog is up to the listener.
                    if (onLeftClickListen != null)
                        onLeftClickListen.click(MaterialDialog.this, etInput.getEditableText().toString());
                    else
                        dismiss();
                }
            });
        }
        if (!StringUtils.isEmpty(right)) {
            tvRight.setText(right);
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard(etInput);
                    if (onRightClickListen != null)
                        onRightClickListen.click(MaterialDialog.this, etInput.getEditableText().toString());
                    else
                        dismiss();
                }
            });
        }

        // The transparent window background lets the layout's own shape show instead of the
        // theme's frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    private void hideSoftKeyboard(View view) {
        // Relies on getActivity, so it must run while the fragment is attached, as it does from a
        // button tap.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void setOnLeftClickListen(OnMaterialDialogClickListener onleftClickListen) {
        this.onLeftClickListen = onleftClickListen;
    }

    public void setOnRightClickListen(OnMaterialDialogClickListener onRightClickListen) {
        this.onRightClickListen = onRightClickListen;
    }

    public interface OnMaterialDialogClickListener {
        void click(MaterialDialog dlg, String msg);
    }
}
