/*
 * Fluent builder that collects a MaterialDialog's texts, listeners, type and cancelable flag and
 * passes them to MaterialDialog.newInstance in build. Each setter returns this for chaining. With
 * no setters called, the dialog is TYPE_NORMAL and cancelable, and has no title, message or
 * buttons. Each build call creates a new dialog from the current values.
 */
package com.syvizo.clean.view;

public class MaterialDialogBuild {

    private String title;
    private String msg;
    private String leftBtn;
    private String rightBtn;
    private boolean isCancelAble = true;
    private MaterialDialog.OnMaterialDialogClickListener onLeftClickListen;
    private MaterialDialog.OnMaterialDialogClickListener onRightClickListen;
    private String etValue;
    private int type = MaterialDialog.TYPE_NORMAL;

    public MaterialDialogBuild() {

    }


    public MaterialDialogBuild setTitle(String title) {
        this.title = title;
        return this;
    }

    public MaterialDialogBuild setCancelAble(boolean isCancelAble) {
        this.isCancelAble = isCancelAble;
        return this;
    }

    public MaterialDialogBuild setEtValue(String etValue) {
        this.etValue = etValue;
        return this;
    }

    public MaterialDialogBuild setType(int type) {
        this.type = type;
        return this;
    }

    public MaterialDialogBuild setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * A label and its listener are set together; a null listener makes that button just dismiss
     * the dialog, and an empty label leaves the button unwired.
     */
    public MaterialDialogBuild setLeftBtn(String leftBtn, MaterialDialog.OnMaterialDialogClickListener onleftClickListen) {
        this.leftBtn = leftBtn;
        this.onLeftClickListen = onleftClickListen;
        return this;
    }

    public MaterialDialogBuild setRightBtn(String rightBtn, MaterialDialog.OnMaterialDialogClickListener onRightClickListen) {
        this.rightBtn = rightBtn;
        this.onRightClickListen = onRightClickListen;
        return this;
    }

    public MaterialDialog build() {
        MaterialDialog dialog = MaterialDialog.newInstance(title, msg, leftBtn, rightBtn, onLeftClickListen, onRightClickListen, type, etValue);
        // Cancelability is a DialogFragment setting, not one of the arguments, so it is applied on
        // the returned instance.
        dialog.setCancelable(isCancelAble);
        return dialog;

    }
}
