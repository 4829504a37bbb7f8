/*
 * Opens a full-width dialog at the bottom of the screen that holds a wheel date picker and reports
 * the chosen date to a listener when the confirm button is pressed. The picker starts on the date
 * parsed from a yyyy-MM-dd string, or on the current date if parsing fails. Its years run from 199
 * years before the current year up to the current year.
 */
package com.norvetra.util.dateselect;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvetra.util.DeviceUtil;
import com.ihimee.chs.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateSelectUtil {
    
    public static void showDateDialog(Context context,String defaultTime, final OnDateSelectListener mOnDateSelectListener){
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context,R.style.myDialog);
                // 获取Calendar对象，用于获取当前时间
                final Calendar calendar = Calendar.getInstance();
                // 继承自LinearLayout布局的view,A container view, that containers wheel view. 内容view
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                final WheelMain wheelMain = new WheelMain(timepickerview);
                // 可选年份范围：当前年份往前199年
                int year = calendar.get(Calendar.YEAR);
                // For a current year Y the range is Y-199 through Y, which is 200 selectable
                // years.
                WheelMain.setSTART_YEAR(year - 199);
                WheelMain.setEND_YEAR(year);
                /* 获取屏幕的高度参数 */
                wheelMain.screenheight = DeviceUtil.getDispalyHeight(context);

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                // If defaultTime does not match yyyy-MM-dd, the exception is only printed and
                // calendar keeps the current time, so the picker opens on today.
                try {
                    calendar.setTime(dateFormat.parse(defaultTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int year0=calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based (January is 0), and it is passed on unchanged.
                int month0=calendar.get(Calendar.MONTH);
                int day0=calendar.get(Calendar.DATE);
                // 设置各项初始值
                wheelMain.initDateTimePicker(year0, month0, day0);
                
                View view = inflater.inflate(R.layout.dialog_date_select, null);
                LinearLayout contentView = (LinearLayout)view.findViewById(R.id.content_view);
                Button sureBtn = (Button)view.findViewById(R.id.sure_btn);
                contentView.addView(timepickerview);
                // 设置监听，确定按钮
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dialog消失
                        mDialog.dismiss();
                        // The dialog is dismissed even with no listener; the chosen date is then
                        // simply dropped.
                        if(mOnDateSelectListener!=null){
                            mOnDateSelectListener.onDateSelected(wheelMain.getTime());
                        }
                    }
                });
                // 将布局设置给Dialog
                mDialog.setContentView(view);
                // Closing the dialog by touching outside it never calls the listener.
                mDialog.setCanceledOnTouchOutside(true);
                // 获取Dialog所在的窗体
                Window dialogWindow = mDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Width comes from the display width so the dialog spans the screen; the height
                // wraps the picker.
                lp.width = DeviceUtil.getDisplayWidth(context);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // 设置Dialog从窗体底部弹出
                dialogWindow.setGravity(Gravity.BOTTOM);

                dialogWindow.setWindowAnimations(R.style.bottomShow);
                // 显示Dialog
                mDialog.show();
    }
    
    /**
     * Receives whatever string wheelMain.getTime() builds; that format is set by WheelMain, not by
     * this class.
     */
    public static interface OnDateSelectListener{
        public void onDateSelected(String date);
    }
}
