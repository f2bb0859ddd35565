package com.gartatia.chain.base;

/**
 * 选图Fragment基类: a page that takes a picked and cropped image.
 */
public abstract class BasePickImageFragment extends BaseFragment {

    /**
     * Receives the file path of the cropped image.
     */
    public abstract void onImageCropped(String imagePath);
}
