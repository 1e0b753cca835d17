// Stand-in for the app's payment endpoint (/payment) and for the Braintree gateway that
// braintree-api 1.6.2 talks to (/braintree/...). action=token hands out a client token (Base64 JSON
// with the gateway configuration inline, as that SDK version reads it) whose URLs point back at this
// server and whose PayPal settings use the SDK's "offline" environment (PayPal SDK mock mode, no
// network). The gateway tokenizes cards and PayPal authorizations into nonces computed from the
// request. action=payment answers every payment as not paid.
const crypto = require('crypto');
const express = require('express');

const MERCHANT_ID = 'snapbook';
const FINGERPRINT_KEY = 'snapbook-braintree-stand-in';
const API = `/braintree/merchants/${MERCHANT_ID}/client_api`;

const baseUrl = req => `${req.protocol}://${req.get('host')}`;

const fingerprintFor = createdAt =>
    crypto.createHmac('sha256', FINGERPRINT_KEY).update(createdAt).digest('hex') +
    `|created_at=${createdAt}&merchant_id=${MERCHANT_ID}`;

function fingerprintValid(fingerprint) {
    const createdAt = /\|created_at=([^&]*)/.exec(String(fingerprint));
    return createdAt !== null && fingerprint === fingerprintFor(createdAt[1]);
}

function nonceFrom(...parts) {
    const h = crypto.createHash('sha256').update(parts.map(String).join('|')).digest('hex');
    return [h.slice(0, 8), h.slice(8, 12), h.slice(12, 16), h.slice(16, 20), h.slice(20, 32)].join('-');
}

function cardType(number) {
    if (/^4/.test(number)) return 'Visa';
    if (/^(5[1-5]|2[2-7])/.test(number)) return 'MasterCard';
    if (/^3[47]/.test(number)) return 'American Express';
    if (/^(6011|65)/.test(number)) return 'Discover';
    return 'Unknown';
}

function configuration(base) {
    return {
        clientApiUrl: base + API,
        challenges: [],
        paypalEnabled: true,
        paypal: {
            displayName: 'Snapbook',
            clientId: 'snapbook-offline',
            privacyUrl: `${base}/braintree/privacy`,
            userAgreementUrl: `${base}/braintree/agreement`,
            environment: 'offline',
            touchDisabled: true,
        },
        venmo: 'off',
        threeDSecureEnabled: false,
        merchantId: MERCHANT_ID,
        merchantAccountId: MERCHANT_ID,
    };
}

function invalid(res, resource, field, message) {
    res.status(422).json({ error: { message }, fieldErrors: [{ field: resource, fieldErrors: [{ field, message }] }] });
}

module.exports = function (app) {
    const json = express.json();
    const form = express.urlencoded({ extended: false });

    app.get('/payment', (req, res) => {
        if (req.query.action !== 'token') return res.status(400).json({ error: 'unknown action' });
        const base = baseUrl(req);
        const token = Object.assign({
            version: 1,
            authorizationFingerprint: fingerprintFor(new Date().toISOString()),
            configUrl: `${base}${API}/v1/configuration`,
        }, configuration(base));
        res.json({ token: Buffer.from(JSON.stringify(token)).toString('base64') });
    });

    app.post('/payment', form, (req, res) => {
        if (req.query.action !== 'payment') return res.status(400).json({ error: 'unknown action' });
        const { nonce, orderId, amount, method } = req.body || {};
        console.log(`payment stand-in: order ${orderId}, ${amount} ${req.query.currency} by ${method}, nonce ${nonce}: not paid`);
        res.json({ result: false });
    });

    app.get(`${API}/v1/configuration`, (req, res) => {
        if (!fingerprintValid(req.query.authorizationFingerprint)) return res.status(401).end();
        res.json(configuration(baseUrl(req)));
    });

    app.post(`${API}/v1/payment_methods/credit_cards`, json, (req, res) => {
        const body = req.body || {};
        if (!fingerprintValid(body.authorizationFingerprint)) return res.status(401).end();
        const card = body.creditCard || {};
        const number = String(card.number || '');
        if (!/^\d{12,19}$/.test(number)) return invalid(res, 'creditCard', 'number', 'Credit card number is invalid');
        if (!card.expirationDate) return invalid(res, 'creditCard', 'expirationDate', 'Expiration date is required');
        res.status(201).json({
            creditCards: [{
                type: 'CreditCard',
                nonce: nonceFrom('card', number, card.expirationDate, card.cvv),
                description: `ending in ${number.slice(-2)}`,
                details: { cardType: cardType(number), lastTwo: number.slice(-2) },
            }],
        });
    });

    app.post(`${API}/v1/payment_methods/paypal_accounts`, json, (req, res) => {
        const body = req.body || {};
        if (!fingerprintValid(body.authorizationFingerprint)) return res.status(401).end();
        const account = body.paypalAccount || {};
        if (!account.consentCode) return invalid(res, 'paypalAccount', 'consentCode', 'PayPal authorization code is required');
        res.status(201).json({
            paypalAccounts: [{
                type: 'PayPalAccount',
                nonce: nonceFrom('paypal', account.consentCode, account.correlationId),
                description: 'PayPal',
                details: {},
            }],
        });
    });

    app.get(['/braintree/privacy', '/braintree/agreement'], (req, res) =>
        res.type('text/plain').send('Snapbook payment stand-in: no terms apply.'));
};
