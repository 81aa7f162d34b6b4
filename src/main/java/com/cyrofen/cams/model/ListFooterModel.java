/*
 * Footer states shown below a list: normal, loading, end, network error or empty.
 */
package com.cyrofen.cams.model;

/**
 * 列表底部状态
 */
public class ListFooterModel {

    public enum FooterState {
        Normal, Loading, TheEnd, NetWorkError, Empty
    }
}
