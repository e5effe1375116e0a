/*
 * Three null-safe helpers for display strings rely on TextUtils.isEmpty; two private routines
 * paint a TextView's text with a horizontal LinearGradient shader and then redraw it.
 */
package com.alsania.peisong.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewUtils {

    /**
     * 字符串为空时返回空串
     */
    public static String noEmpty(String tvString){
        // TextUtils.isEmpty is true only for null or length zero, so a string of spaces is
        // returned unchanged.
        if(TextUtils.isEmpty(tvString))
            return "";
        return tvString;
    }

    /**
     * 数字为空时返回"0"
     */
    public static String noEmptyNumber(String tvString){
        if(TextUtils.isEmpty(tvString))
            return "0";
        return tvString;
    }

    public static  boolean isEmpty(String tvString){
        return TextUtils.isEmpty(tvString);
    }

    //渐变颜色
    private void setTextViewStyles(TextView textView) {
        //显示色彩
        LinearGradient linearGradient = new LinearGradient(0,0,textView.getPaint().getTextSize() *textView.getText().length(),0,Color.parseColor("#7A492F"),Color.parseColor("#C97D3B"), Shader.TileMode.CLAMP);
//设置基于几何图像的着色器
        textView.getPaint().setShader(linearGradient);
    //更新显示
        textView.invalidate();
    }

    //渐变颜色
    private void setTextViewStyles_1(TextView tvDrawGradual) {
        int[] colorGradual ={Color.RED,Color.GREEN,Color.BLUE};
        // Offsets pair one-to-one with the colours: red at 0, green at 70% of the width, blue at
        // the end.
        float[] position ={0.0f,0.7f,1.0f};
        // Width is text size times character count, e.g. 20px and 5 chars spans 0..100px; CLAMP
        // repeats the edge colours beyond.
        LinearGradient linearGradient = new LinearGradient(0,0,tvDrawGradual.getPaint().getTextSize() *tvDrawGradual.getText().length(),0,colorGradual,position, Shader.TileMode.CLAMP);
//设置基于几何图像的着色器
        tvDrawGradual.getPaint().setShader(linearGradient);
//更新显示
        tvDrawGradual.invalidate();
    }
}
