// Cloud code of the backend stand-in: the functions the app calls.

// Checks a voucher code against the Voucher class (code, percent, disable_free_shipment and an
// optional productId the code is limited to). Without "check" the voucher is being used, which
// counts it in "used".
Parse.Cloud.define('useNewVouchers', async request => {
    const params = request.params;
    const voucher = await new Parse.Query('Voucher').equalTo('code', params.code).first({ useMasterKey: true });
    if (!voucher || (voucher.get('productId') && voucher.get('productId') !== params.productId)) {
        throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'wrong-voucher');
    }
    if (!params.check) {
        voucher.increment('used');
        await voucher.save(null, { useMasterKey: true });
    }
    return { percent: voucher.get('percent'), disable_free_shipment: voucher.get('disable_free_shipment') === true };
});

// Marks a paid order finished. The status is left to the app, whose own writes of it may still land.
Parse.Cloud.define('finishOrderDetails', async request => {
    const order = await new Parse.Query('OrderDetails').get(request.params.objectId, { useMasterKey: true });
    order.set('finished', true);
    await order.save(null, { useMasterKey: true });
    return 'OK';
});
