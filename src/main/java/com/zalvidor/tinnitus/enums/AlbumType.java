/*
 * Names the gallery's photo groups; their ordinal order indexes GalleryHeadingDecoration's
 * trackers.
 */
package com.zalvidor.tinnitus.enums;

public enum AlbumType
{
    STOCK, APP, PHONE 
}
