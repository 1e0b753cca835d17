/*
 * Builds a catalogue product from a Parse backend object. fromParse copies up to four image URLs,
 * the translated name and description, the identifiers and three price tags into plain fields.
 * Image files that are absent are skipped, and the remaining ones keep the order image, image2,
 * image3, imageGift. getImageUrls hands that list out as an array.
 */
package eu.dalmelor.snapbook.models;

import com.parse.ParseObject;

import eu.dalmelor.snapbook.utils.ParseUtil;

import java.util.ArrayList;
import java.util.List;

public class Product {
    String objectId;
    List<String> images = new ArrayList<>();
    /**
     * True only when fromParse found an imageGift file, which is then the last entry of images.
     */
    boolean isGiftImage = false;

    String name;
    String productId;
    String description;
    String priceTag;
    String priceTagGift;
    String priceTagGloss;

    public static Product fromParse(ParseObject parseObject) {
        Product product = new Product();
        // Each optional file is checked before its URL is read, so a missing file just leaves that
        // slot out of the list.
        if (parseObject.getParseFile("image") != null)
            product.images.add(parseObject.getParseFile("image").getUrl());
        if (parseObject.getParseFile("image2") != null)
            product.images.add(parseObject.getParseFile("image2").getUrl());
        if (parseObject.getParseFile("image3") != null)
            product.images.add(parseObject.getParseFile("image3").getUrl());
        // Appended after the regular images, so a caller that sees isGiftImage can take the last
        // URL as the gift picture.
        if (parseObject.getParseFile("imageGift") != null) {
            product.images.add(parseObject.getParseFile("imageGift").getUrl());
            product.isGiftImage = true;
        }
        product.setName(ParseUtil.getTranslation(parseObject, "name"));
        product.setDescription(ParseUtil.getTranslation(parseObject, "description"));
        product.setProductId(parseObject.getString("productId"));
        product.setObjectId(parseObject.getObjectId());
        product.setPriceTag(parseObject.getString("priceTag"));
        // These two tags have no setters and are assigned directly.
        product.priceTagGift = parseObject.getString("priceTagGift");
        product.priceTagGloss = parseObject.getString("priceTagGloss");


        return product;
    }

    /**
     * Copies the list into a new array of exactly its size, so changing the array leaves the
     * product's list untouched.
     */
    public String[] getImageUrls() {
        String[] imagesArray = new String[images.size()];
        images.toArray(imagesArray);
        return imagesArray;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }


    public String getPriceTag() {
        return priceTag;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }

    public boolean isGiftImage() {
        return isGiftImage;
    }

    public String getPriceTagGift() {
        return priceTagGift;
    }

    public String getPriceTagGloss() {
        return priceTagGloss;
    }

    @Override
    public String toString() {
        return "Product{" +
                "objectId='" + objectId + '\'' +
                ", images=" + images +
                ", isGiftImage=" + isGiftImage +
                ", name='" + name + '\'' +
                ", productId='" + productId + '\'' +
                ", description='" + description + '\'' +
                ", priceTag='" + priceTag + '\'' +
                ", priceTagGift='" + priceTagGift + '\'' +
                ", priceTagGloss='" + priceTagGloss + '\'' +
                '}';
    }
}
