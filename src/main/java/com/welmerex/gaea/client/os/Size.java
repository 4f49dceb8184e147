/*
 * A mutable pair of int width and height, zero by default, set either directly or by copying from
 * another Size.
 */
package com.welmerex.gaea.client.os;

public class Size
{
    public int width_;
    public int height_;

    public Size(){
        width_ = 0;
        height_ = 0;
    }

    public Size(int aX,int aY){
        width_ = aX;
        height_ = aY;
    }

    public Size(Size aSize){
        width_ = aSize.width_;
        height_ = aSize.height_;
    }

    public void copy(Size aSize){
        width_ = aSize.width_;
        height_ = aSize.height_;
    }

    public void SetWH(int aX, int aY)
    {
        width_ = aX;
        height_ = aY;
    }
}
