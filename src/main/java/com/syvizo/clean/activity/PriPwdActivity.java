/*
 * Guards the private album with a four-digit code stored in the "user" shared preferences under
 * "pwd". A text watcher acts each time the field reaches four characters: with no code stored it
 * asks for the code twice and saves it when both entries match; with a code stored a matching
 * entry opens the album. The overflow menu's modify item resets the flow so the stored code must
 * be typed once more, after which it is removed and a new one is set through the same twice-entry
 * path. Every four-character entry is cleared from the field whatever the outcome.
 */
package com.syvizo.clean.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvizo.clean.common.TD;
import com.syvizo.clean.view.CActionBar;
import com.xc.pic.international.R;

public class PriPwdActivity extends BaseActivity {

    private EditText editText;
    private TextView tvTip;
    private String pwd;
    private String firstInput, secondInput;
    private PopupWindow popupWindow;
    /**
     * Set by the modify menu item when a code exists; while true, a correct entry removes the code
     * instead of opening the album.
     */
    private boolean modifyPwd;
    int black = Color.parseColor("#323232");
    int red = Color.parseColor("#ee3e3e");


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pri_pwd);
        CActionBar actionBar = (CActionBar) findViewById(R.id.actionbar);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_change_pwd, null);
        contentView.findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                firstInput = null;
                secondInput = null;
                // A stored password is cleared only once it has been typed again.
                modifyPwd = pwd != null;
                tvTip.setText(modifyPwd ? R.string.enter_pwd : R.string.set_a_pwd);
                tvTip.setTextColor(black);
                editText.setText("");
                TD.onEvent(context,"私密相册-修改密码");
            }
        });
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with outside-touchable and focusable, the background lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        actionBar.initActionBar(R.drawable.back, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, getString(R.string.private_album), R.drawable.ic_ab_more, null
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.showAsDropDown(actionBar.getBtnRight());
                    }
                }
        );

        tvTip = (TextView) findViewById(R.id.tv_tip);
        editText = (EditText) findViewById(R.id.et_pwd);
        // A null value means no code has been set, and it selects the set-a-code branch in the
        // watcher.
        pwd = getSharedPreferences("user", MODE_PRIVATE).getString("pwd", null);
        if (pwd == null) {
            tvTip.setText(R.string.set_a_pwd);
        } else {
            tvTip.setText(R.string.enter_pwd);
        }
        tvTip.setTextColor(black);
        showKeyBoard(editText);

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the fourth character triggers checking; the later setText("") calls this
                // again with length 0, which does nothing.
                if (s.length() == 4) {
                    if (pwd == null) {
                        // The first complete entry is only remembered; the second is compared
                        // against it.
                        if (firstInput == null) {
                            firstInput = s.toString();
                            tvTip.setText(R.string.enter_pwd_again);
                            tvTip.setTextColor(black);
                        } else {
                            secondInput = s.toString();
                            if (firstInput.equals(secondInput)) {
                                getSharedPreferences("user", MODE_PRIVATE).edit().putString("pwd", secondInput).commit();
                                toPrivateAlbum();
                            } else {
                                tvTip.setText(R.string.pwd_not_match);
                                tvTip.setTextColor(red);
                            }
                        }
                    } else {
                        // This case is checked before the plain match, so a correct entry during a
                        // modify removes the code and goes back to set mode without opening the
                        // album.
                        if (pwd.equals(s.toString()) && modifyPwd) {
                            modifyPwd = false;
                            pwd = null;
                            // Putting null for a key removes it, so a later start also sees no
                            // code.
                            getSharedPreferences("user", MODE_PRIVATE).edit().putString("pwd", null).commit();
                            tvTip.setText(R.string.set_a_pwd);
                            tvTip.setTextColor(black);
                        } else if (pwd.equals(s.toString())) {
                            toPrivateAlbum();
                        } else {
                            tvTip.setText(R.string.pwd_not_match);
                            tvTip.setTextColor(red);
                        }
                    }
                    editText.clearComposingText();
                    // Clears the field so the next four digits start a fresh check.
                    editText.setText("");
                }
            }
        });
    }

    private void toPrivateAlbum() {
        Intent intent = new Intent(PriPwdActivity.this, ClassifyDetailActivity.class);
        // Type -100 opens ClassifyDetailActivity on its private album list.
        intent.putExtra("ext_type", -100);
        startActivity(intent);
        finish();
    }
}
