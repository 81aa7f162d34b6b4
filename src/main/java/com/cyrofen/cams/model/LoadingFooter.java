package com.cyrofen.cams.model;

/**
 * LoadingFooter.FooterState is the same enum as ListFooterModel.FooterState.
 */
public class LoadingFooter extends ListFooterModel {
}
