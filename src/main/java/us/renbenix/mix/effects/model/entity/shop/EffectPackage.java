/*
 * A shop product that also carries a list of effects. Its copy constructor turns a plain Product
 * into a package by copying the product's fields, and the effects list is left to be filled in
 * afterwards.
 */
package us.renbenix.mix.effects.model.entity.shop;

import java.util.List;

import us.renbenix.mix.effects.model.entity.Effect;

public class EffectPackage extends Product {
    public List<Effect> effects;

    public EffectPackage() {

    }

    /**
     * Copies field by field. The arrays and the requirements object are shared with the source.
     * totalPrice, installTime, version, installation and installProgress are not copied, so they
     * stay at 0.
     */
    public EffectPackage(Product product) {
        productId = product.productId;
        guid = product.guid;
        name = product.name;
        description = product.description;
        icon = product.icon;
        detail = product.detail;
        imageList = product.imageList;
        imageList2 = product.imageList2;
        pregen = product.pregen;
        pregen2 = product.pregen2;
        price = product.price;
        coin = product.coin;
        purchaseType = product.purchaseType;
        promoteType = product.promoteType;
        recommendType = product.recommendType;
        categoryId = product.categoryId;
        itemCount = product.itemCount;
        index = product.index;
        opTime = product.opTime;
        expireTime = product.expireTime;
        purchaseHistory = product.purchaseHistory;
        downloadPath = product.downloadPath;
        requirements = product.requirements;
    }
}
