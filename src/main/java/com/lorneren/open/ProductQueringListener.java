package com.lorneren.open;

import java.util.List;

/**
 * 商品详情查询回调。The list may be null or empty when nothing was found.
 */
public interface ProductQueringListener {

    void onQueryFinished(List<ProductInfo> products);
}
