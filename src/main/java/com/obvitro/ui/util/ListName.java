/*
 * Lets a type report the name of a list.
 */
package com.obvitro.ui.util;

public interface ListName {
    String getListName();
}
