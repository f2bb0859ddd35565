package com.gartatia.chain.base.view;

/**
 * View 标记接口.
 */
public interface ViewMarker {
}
