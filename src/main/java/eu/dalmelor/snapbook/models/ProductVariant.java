/*
 * Describes one variant of a product, read from a Parse object by fromParse. It holds the page
 * width and height, bleed margins, photo count, identifiers and image URL. product stays null
 * until setProduct is called. Checks that read product.getProductId(), such as isCropping,
 * isMagnets and isLabel, need that call first. isGrande and isBanana look only at variantId.
 * getPageAspectRatio and isSquare work from width, height and the Bleed.
 */
package eu.dalmelor.snapbook.models;

import android.graphics.Point;
import android.util.Log;

import com.parse.ParseObject;

import eu.dalmelor.snapbook.utils.ParseUtil;

import java.util.Arrays;

import timber.log.Timber;

public class ProductVariant {

    private String productObjectId;
    private String name;
    private String description;
    private String objectId;
    private String priceTag;
    private String variantId;
    private String image;
    private int photosNo;
    private Product product;
    private int width = 1;
    private int height = 1;

    private Bleed bleed;

    public static ProductVariant fromParse(ParseObject parseObject) {
        ProductVariant variant = new ProductVariant();

        variant.setName(ParseUtil.getTranslation(parseObject, "name"));
        variant.setDescription(ParseUtil.getTranslation(parseObject, "description"));
        variant.setPriceTag(parseObject.getString("priceTag"));
        variant.setObjectId(parseObject.getObjectId());
        variant.setPhotosNo(parseObject.getNumber("photosNo").intValue());
        variant.setVariantId(parseObject.getString("variantId"));
        // Height and width are set before the Bleed is built, because the Bleed's Point is taken
        // from these fields.
        variant.setHeight(parseObject.getInt("height"));
        variant.setWidth(parseObject.getInt("width"));

        variant.setBleed(new Bleed(new Point(variant.width, variant.height),
                parseObject.getInt("bleedLeft"), parseObject.getInt("bleedRight"),
                parseObject.getInt("bleedTop"), parseObject.getInt("bleedBottom")));

        // A missing or unreadable parent is only printed; productObjectId then stays null and the
        // variant is still returned.
        try {
            variant.setProductObjectId(parseObject.getParseObject("parent").getObjectId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (parseObject.getParseFile("image") != null)
            variant.image = parseObject.getParseFile("image").getUrl();

        Timber.d("productId " + variant);
        return variant;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setProductObjectId(String productObjectId) {
        this.productObjectId = productObjectId;
    }

    public String getProductObjectId() {
        return productObjectId;
    }

    public String getPriceTag() {
        return priceTag;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }

    public String getImage() {
        return image;
    }


    public int getPhotosNo() {
        return photosNo;
    }

    public void setPhotosNo(int photosNo) {
        this.photosNo = photosNo;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public Bleed getBleed() {
        return bleed;
    }

    public void setBleed(Bleed bleed) {
        this.bleed = bleed;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    /**
     * Every product crops except EXCL; a null product id also counts as cropping.
     */
    public boolean isCropping() {
        return !"EXCL".equals(product.getProductId());
    }

    public boolean isMagnets() {
        Log.d("ProductVariant", "isMagnets " + product.getProductId() + " variant " + getVariantId());
        return "MAGN".equals(product.getProductId());
    }

    public boolean isMagnets5() {
        Log.d("ProductVariant", "isMagnets5 " + product.getProductId() + " variant " + getVariantId());
        return "MAGN5".equals(product.getProductId());
    }

    /**
     * True for EXCL and SNAP products except the GRAN100 variant; variantId must be non-null once
     * the product id matches.
     */
    public boolean isCurlAnimation() {
        final String[] items = new String[]{"EXCL", "SNAP"};
        return Arrays.asList(items).contains(product.getProductId()) && !variantId.equals("GRAN100");
    }


    /**
     * Unlike the "X".equals(...) forms above, this calls equals on the product id, so the id must
     * be non-null.
     */
    public boolean isLabel() {
        return product.getProductId().equals("POLA");
    }

    /**
     * With bleeds the page is the full width and height; without them, the Bleed's width and
     * height differences are subtracted.
     */
    public Point getPageAspectRatio(boolean withBleeds) {
        return withBleeds ? new Point(width, height) : new Point(width - bleed.getWidthDiff(), height - bleed.getHeightDiff());
    }

    /**
     * Counts as square when width over height, bleeds included, lies within 0.9 to 1.1. For
     * example, 100x105 gives about 0.95 and passes, while 100x120 gives about 0.83 and fails.
     */
    public boolean isSquare() {
        final Point pageAspectRatio = getPageAspectRatio(true);
        final float aspectRatio = (float) pageAspectRatio.x / pageAspectRatio.y;
        return aspectRatio <= 1.1f && aspectRatio >= 0.9f;

    }

    public boolean isExclusive() {
        return product.getProductId().equals("EXCL");
    }

    /**
     * Matches on variantId alone, so any product with a GRAN50 or GRAN100 variant counts.
     */
    public boolean isGrande() {
        final String[] items = new String[]{"GRAN50", "GRAN100"};
        return Arrays.asList(items).contains(variantId);
    }

    public boolean isBanana() {
        Log.d("ProductVariant", "isBanana " + toString());
        final String[] items = new String[]{"BANA"};
        return Arrays.asList(items).contains(variantId);
    }

    public boolean isSmallSquares() {
        return product.getProductId().equals("KWAD");
    }

    @Override
    public String toString() {
        return "ProductVariant{" +
                "productObjectId='" + productObjectId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", objectId='" + objectId + '\'' +
                ", priceTag='" + priceTag + '\'' +
                ", variantId='" + variantId + '\'' +
                ", image='" + image + '\'' +
                ", photosNo=" + photosNo +
                ", product=" + product +
                ", width=" + width +
                ", height=" + height +
                ", bleed=" + bleed +
                '}';
    }
}
