/*
 * Collects one print order's choices (copy count, unit prices, fast delivery, gift, gloss and
 * voucher) and works out the money totals from them. Each line total multiplies a unit price by
 * the copy count, counting at least one copy. Item, gift and gloss totals also take off the
 * voucher share when a voucher is set. getTotalPrice adds the four line totals. Nothing is cached:
 * every getter recomputes from the current fields, so setters may be called in any order before
 * reading prices.
 */
package eu.dalmelor.snapbook.models;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Order {

    /**
     * Number of copies ordered; zero, the default, is priced as one copy through
     * getMaxCardinality.
     */
    private int cardinality = 0;

    private String email;
    private String currency;
    /**
     * All unit prices start at zero, so totals can be read before prices arrive and simply give 0.
     */
    private BigDecimal itemPrice = new BigDecimal(0);
    private List<Address> addressList = new ArrayList<>();
    private BigDecimal deliveryPrice = new BigDecimal(0);
    private BigDecimal giftPrice = new BigDecimal(0);
    private BigDecimal glossPrice = new BigDecimal(0);
    private boolean isFastDelivery = false;
    private boolean isGift = false;
    private boolean isVoucher = false;
    private boolean isGloss = false;
    private String orderId;
    private ProductVariant productVariant;
    private Product product;
    private String color = "white";
    private boolean isDisableFreeShipment = false;
    /**
     * Share taken off by a voucher; it is read only while isVoucher is true, so the default of 1
     * has no effect without a voucher.
     */
    private float voucherMultiply = 1;
    private String voucherCode;
    private float voucherPercent;
    private boolean commercialInfoConsent;

    public int getCardinality() {
        return cardinality;
    }

    public void setCardinality(int cardinality) {
        this.cardinality = cardinality;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(BigDecimal itemPrice) {
        this.itemPrice = itemPrice;
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.addressList = addressList;
    }

    public BigDecimal getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(BigDecimal deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public BigDecimal getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(BigDecimal giftPrice) {
        this.giftPrice = giftPrice;
    }

    public boolean isFastDelivery() {
        return isFastDelivery;
    }

    public void setIsFastDelivery(boolean isFastDelivery) {
        this.isFastDelivery = isFastDelivery;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
    }

    /**
     * Clamps the copy count to at least one; cardinality 0 or any negative value is priced as a
     * single copy.
     */
    private int getMaxCardinality() {
        return Math.max(1, cardinality);
    }


    private BigDecimal getVoucherMultiplyDecimal() {
        // Built from the float's decimal string, so 0.35f gives 0.35, not its binary value
        // 0.349999994…, whose noise would round the total up an extra cent.
        return new BigDecimal(String.valueOf(isVoucher ? voucherMultiply : 1));
    }

    public BigDecimal getTotalItemPrice() {
        // With an active voucher, voucherMultiply is the share taken off. For example, price 20,
        // 3 copies and multiplier 0.25 give 60 - 15 = 45; multiplier 1 gives 0. Without a
        // voucher, the total is price times copies.
        return isVoucher() ? itemPrice.multiply(new BigDecimal(getMaxCardinality())).subtract(itemPrice.multiply(new BigDecimal(getMaxCardinality())).multiply(getVoucherMultiplyDecimal())) : itemPrice.multiply(new BigDecimal(getMaxCardinality())).multiply(getVoucherMultiplyDecimal());
    }

    public boolean isDisableFreeShipment() {
        return isDisableFreeShipment;
    }

    public void setDisableFreeShipment(boolean disableFreeShipment) {
        isDisableFreeShipment = disableFreeShipment;
    }

    /**
     * Delivery is charged per copy only with fast delivery and is not reduced by a voucher. For
     * example, price 8 with 3 copies gives 24; standard delivery gives 0.
     */
    public BigDecimal getTotalDeliveryPrice() {
        return deliveryPrice.multiply(new BigDecimal(isFastDelivery ? getMaxCardinality() : 0));
    }


    public BigDecimal getTotalGiftPrice() {
        // Charged per copy only when isGift is set. A voucher takes off the same share as from the
        // item price. For example, gift 5, 2 copies and 0.25 give 10 - 2.50 = 7.50.
        BigDecimal total = giftPrice.multiply(new BigDecimal(isGift ? getMaxCardinality() : 0));
        return isVoucher() ? total.subtract(total.multiply(getVoucherMultiplyDecimal())) : total.multiply(getVoucherMultiplyDecimal());
    }


    /**
     * Follows the same rule as the gift total. For example, gloss 3, 2 copies and voucher share
     * 0.5 give 6 - 3 = 3.
     */
    public BigDecimal getTotalGlossPrice() {
        BigDecimal total = glossPrice.multiply(new BigDecimal(isGloss ? getMaxCardinality() : 0));
        return isVoucher() ? total.subtract(total.multiply(getVoucherMultiplyDecimal())) : total.multiply(getVoucherMultiplyDecimal());
    }

    /**
     * The log line calls every component getter once, and the sum below calls each of them again.
     * For example, items 45, delivery 0, gift 7.50 and gloss 0 add up to 52.50.
     */
    public BigDecimal getTotalPrice() {
        Timber.d("getTotalPrice " + getTotalItemPrice() + " " + getTotalDeliveryPrice() + " " + getTotalGiftPrice() + " " + getTotalGlossPrice());
        return new BigDecimal(0).add(getTotalItemPrice()).add(getTotalDeliveryPrice()).add(getTotalGiftPrice()).add(getTotalGlossPrice());
    }

    /**
     * Price of one copy with the chosen extras; delivery and any voucher are left out.
     */
    public BigDecimal getTotalPriceForOne() {
        return new BigDecimal(0).add(itemPrice).add((isGift ? giftPrice : new BigDecimal(0))).add((isGloss ? glossPrice : new BigDecimal(0)));
    }

    /**
     * Rounds up to two decimals, so 10.001 becomes "10.01" and 52.5 becomes "52.50".
     */
    public String getTotalPriceFormatted() {
        return "" + getTotalPrice().setScale(2, RoundingMode.CEILING);
    }

    public String formatPriceWithCurrency(BigDecimal price) {
        return formatPrice(price) + " " + currency;
    }

    /**
     * Floors to three decimals first, then ceils to two, so noise below a tenth of a cent does not
     * add a cent. For example, 7.0001 becomes 7.000 and then 7.00, while 7.4999 becomes 7.499 and
     * then 7.50.
     */
    public Number formatPrice(BigDecimal price) {
        return price.setScale(3, RoundingMode.FLOOR).setScale(2, RoundingMode.CEILING);
    }


    public String getOrderId() {
        return orderId;
    }


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Any currency other than PLN, compared without case, counts as international; currency must
     * be set first, or equalsIgnoreCase is called on null.
     */
    public boolean isInternational() {
        return !currency.equalsIgnoreCase("PLN");
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ProductVariant getProductVariant() {
        return productVariant;
    }

    public void setProductVariant(ProductVariant productVariant) {
        this.productVariant = productVariant;
    }

    public boolean isVoucher() {
        return isVoucher;
    }

    /**
     * Sets the flag and the share together; discount is the fraction taken off, so 0.25 charges
     * 75% of the item, gift and gloss totals.
     */
    public void setIsVoucher(boolean isVoucher, float discount) {
        this.isVoucher = isVoucher;
        this.voucherMultiply = discount;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public float getVoucherMultiply() {
        return voucherMultiply;
    }


    public void setVoucherPercent(float voucherPercent) {
        this.voucherPercent = voucherPercent;
    }

    public float getVoucherPercent() {
        return voucherPercent;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public BigDecimal getGlossPrice() {
        return glossPrice;
    }

    public void setGlossPrice(BigDecimal glossPrice) {
        this.glossPrice = glossPrice;
    }

    public boolean isGloss() {
        return isGloss;
    }

    public void setGloss(boolean gloss) {
        isGloss = gloss;
    }

    public void setCommercialInfoConsent(boolean commercialInfoConsent) {
        this.commercialInfoConsent = commercialInfoConsent;
    }

    public boolean isCommercialInfoConsent() {
        return commercialInfoConsent;
    }

    public enum PaymentMethod {
        PRZELEWY24, PAYPAL, CREDITCARD, VOUCHER
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
