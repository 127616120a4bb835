/*
 * Holds one handwritten character as a path, color, brush type, raw data and optional bitmap;
 * VG2Path replaces the path with one rendered from the VectorGraphic it holds.
 */
package com.dratetro.azt.handnote;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import com.dratetro.azt.graphics.VectorGraphic;

public class HandText {
    /** 这个手写字符的字段*/
    public float[] datas;
    public OverlayInputView overlay;

    /** 矢量图形*/
    public VectorGraphic vectorGraphic = VectorGraphic.sington;

    /** 这个手写字符的路径*/
    public static Path empty = new Path();
    public Path path = empty;

    /** 这个手写字符的颜色*/
    public int color = Color.BLACK;

    /** 刷子种类*/
    public enum TextType {
        NORMAL(0),
        BLUR(1),
        EMBOSS(2);

        TextType(int _int) {
            native_int = _int;
        }
        final int native_int;
    }
    public TextType type = TextType.NORMAL;

    public Bitmap bitamp; //文字转图

    public HandText(){}

    public HandText(int color){
        this.color = color;
    }

    public HandText(Path path){
        this.path = path;
    }
    public HandText(Path path,int color){
        this.path = path;
        this.color = color;
    }

    public void VG2Path(){
        path = vectorGraphic.getPath();
    }
}
