package com.zalvavik.zalvavik.module.home.adapter

/**
 * The search screen's image grid is the same grid as AdapterCatImages: one image per cell,
 * taps reported with the iv_images view.
 */
typealias AdapterImages = AdapterCatImages
