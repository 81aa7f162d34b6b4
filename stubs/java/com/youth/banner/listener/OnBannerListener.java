// Stand-in for the Banner library's listener (com.youth.banner 1.4 is not served): written from
// HomeFragment's call.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
