package com.mirovik.star.filemanager.gui;

/**
 * The current cropping-mode
 */
enum CropMode {
    /**
     * Only Grow makes draw show resize handles; None and Move draw none.
     */
    None, Move, Grow
}
