// Seeds the backend stand-in through its REST API with the master key. It first empties every
// class the app uses (so it can run again to reset the data), then writes the catalogue, prices,
// currencies, tutorial, delivery texts, vouchers and the Parse Config. Images are plain
// solid-colour PNGs made here.
const zlib = require('zlib');

const SERVER = 'http://127.0.0.1:1337/parse';
const HEADERS = { 'X-Parse-Application-Id': 'snapbook', 'X-Parse-Master-Key': 'snapbook-master' };

async function call(method, path, body, contentType = 'application/json') {
    const res = await fetch(SERVER + path, {
        method,
        headers: { ...HEADERS, 'Content-Type': contentType },
        body: contentType === 'application/json' ? JSON.stringify(body) : body,
    });
    const json = await res.json();
    if (!res.ok) throw new Error(method + ' ' + path + ': ' + JSON.stringify(json));
    return json;
}

function png(width, height, rgb) {
    const chunk = (type, data) => {
        const head = Buffer.alloc(4);
        head.writeUInt32BE(data.length);
        const body = Buffer.concat([Buffer.from(type), data]);
        const crc = Buffer.alloc(4);
        crc.writeUInt32BE(zlib.crc32(body));
        return Buffer.concat([head, body, crc]);
    };
    const header = Buffer.alloc(13);
    header.writeUInt32BE(width, 0);
    header.writeUInt32BE(height, 4);
    header[8] = 8;
    header[9] = 2;
    const row = Buffer.alloc(1 + width * 3);
    for (let x = 0; x < width; x++) row.set(rgb, 1 + x * 3);
    return Buffer.concat([
        Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
        chunk('IHDR', header),
        chunk('IDAT', zlib.deflateSync(Buffer.concat(new Array(height).fill(row)))),
        chunk('IEND', Buffer.alloc(0)),
    ]);
}

async function image(name, width, height, rgb) {
    const res = await call('POST', '/files/' + name + '.png', png(width, height, rgb), 'image/png');
    return { __type: 'File', name: res.name };
}

async function create(className, object) {
    return (await call('POST', '/classes/' + className, object)).objectId;
}

const CLASSES = ['Product', 'ProductVariant', 'PriceTag', 'Currency', 'Tutorial', 'TextTag', 'Voucher',
    'OrderDetails', 'OrderDetailsAddress', 'OrderDetailsPhoto'];

// Product rows: productId, sort, android_enabled, names, price tags and image colours.
const PRODUCTS = [
    { productId: 'SNAP', sort: 1, android_enabled: true, nameEN: 'Snapbook Album', namePL: 'Album Snapbook',
        descriptionEN: 'A photo album of your best snaps.', descriptionPL: 'Album z Twoimi najlepszymi zdjeciami.',
        priceTag: 'album-snap', colours: [[200, 60, 60], [220, 120, 60], [200, 60, 160]], gift: [240, 200, 60] },
    { productId: 'EXCL', sort: 2, android_enabled: true, nameEN: 'Exclusive Album', namePL: 'Album Ekskluzywny',
        descriptionEN: 'An album with a photo cover.', descriptionPL: 'Album z okladka ze zdjeciem.',
        priceTag: 'album-exclusive', colours: [[60, 60, 200], [60, 120, 220]] },
    { productId: 'MAGN5', sort: 3, android_enabled: false, nameEN: 'Big Magnets', namePL: 'Duze Magnesy',
        descriptionEN: 'Large photo magnets.', descriptionPL: 'Duze magnesy ze zdjeciami.',
        priceTag: 'magnets5', colours: [[120, 120, 120]] },
    { productId: 'KWAD', sort: 4, android_enabled: true, nameEN: 'Small Squares', namePL: 'Male Kwadraty',
        descriptionEN: 'Square prints.', descriptionPL: 'Kwadratowe odbitki.',
        priceTag: 'squares-30', colours: [[60, 160, 60]] },
    { productId: 'MAGN', sort: 5, android_enabled: true, nameEN: 'Magnets', namePL: 'Magnesy',
        descriptionEN: 'Photo magnets for the fridge.', descriptionPL: 'Magnesy ze zdjeciami na lodowke.',
        priceTag: 'magnets', colours: [[160, 60, 200]] },
    { productId: 'POLA', sort: 6, android_enabled: true, nameEN: 'Instant Prints', namePL: 'Odbitki Natychmiastowe',
        descriptionEN: 'Prints with a white frame and a label.', descriptionPL: 'Odbitki w bialej ramce z podpisem.',
        priceTag: 'polaroid', colours: [[60, 180, 180]] },
];

// ProductVariant rows: parent productId, variantId, photosNo, page size and bleed (same on all sides).
const VARIANTS = [
    ['SNAP', 'SNAP', 'Classic', 'Klasyczny', 4, 1000, 1000, 20, 'album-snap'],
    ['SNAP', 'GRAN50', 'Grande 50', 'Grande 50', 3, 1200, 1600, 30, 'album-gran50'],
    ['SNAP', 'GRAN100', 'Grande 100', 'Grande 100', 4, 1200, 1600, 30, 'album-gran100'],
    ['SNAP', 'BANA', 'Panorama', 'Panorama', 3, 1600, 800, 20, 'album-banana'],
    ['EXCL', 'EXCL', 'Exclusive', 'Ekskluzywny', 4, 1000, 1000, 20, 'album-exclusive'],
    ['MAGN5', 'MAGN5', 'Big magnets', 'Duze magnesy', 3, 500, 500, 10, 'magnets5'],
    ['KWAD', 'KWAD30', '30 squares', '30 kwadratow', 4, 800, 800, 10, 'squares-30'],
    ['MAGN', 'MAGN', '9 magnets', '9 magnesow', 3, 500, 500, 10, 'magnets'],
    ['POLA', 'POLA', '10 prints', '10 odbitek', 3, 800, 1000, 10, 'polaroid'],
];

// PriceTag rows: tag and its price per country column, "default" for any other country.
const COUNTRIES = ['PL', 'GB', 'US', 'DE', 'default'];
const PRICES = {
    'album-snap': [79, 19, 25, 22, 22],
    'album-gran50': [99, 24, 30, 27, 27],
    'album-gran100': [149, 35, 45, 40, 40],
    'album-banana': [89, 21, 27, 24, 24],
    'album-exclusive': [129, 30, 39, 35, 35],
    'squares-30': [49, 12, 15, 13, 13],
    'magnets': [39, 9, 12, 10, 10],
    'magnets5': [45, 11, 14, 12, 12],
    'polaroid': [29, 7, 9, 8, 8],
    'gift': [15, 3.5, 4.5, 4, 4],
    'gloss': [10, 2.5, 3, 3, 3],
    'express-delivery': [20, 5, 6, 6, 6],
};
const CURRENCIES = { PL: 'PLN', GB: 'GBP', US: 'USD', DE: 'EUR', default: 'EUR' };

// TextTag rows: tag and its text per country column.
const TEXTS = {
    delivery1_title: ['Dostawa standardowa', 'Standard delivery to the UK', 'Standard delivery to the US', 'Standard delivery to Germany', 'Standard delivery'],
    delivery1_desc: ['Bezplatna, 5-7 dni roboczych', 'Free, 7-10 working days', 'Free, 10-14 working days', 'Free, 7-10 working days', 'Free, 7-14 working days'],
    delivery2_title: ['Dostawa ekspresowa', 'Express delivery to the UK', 'Express delivery to the US', 'Express delivery to Germany', 'Express delivery'],
    delivery2_desc: ['1-2 dni robocze', '2-3 working days', '3-5 working days', '2-3 working days', '3-5 working days'],
};

const TUTORIAL = [
    ['Pick your photos', 'Wybierz zdjecia', 'Choose photos from your gallery.', 'Wybierz zdjecia z galerii.', [230, 90, 70]],
    ['Preview the album', 'Obejrzyj album', 'Turn the pages before you order.', 'Przegladaj strony przed zamowieniem.', [70, 150, 230]],
    ['Order', 'Zamow', 'We print and deliver it to you.', 'Drukujemy i dostarczamy.', [90, 190, 90]],
];

// Voucher rows: code, percent off, whether standard (free) delivery is then unavailable, and the
// productId the code is limited to (none: any product).
const VOUCHERS = [
    ['SNAP20', 20, false, null],
    ['FREE100', 100, false, null],
    ['ALBUM100', 100, true, null],
    ['EXCL10', 10, false, 'EXCL'],
];

async function main() {
    const existing = (await call('GET', '/schemas')).results.map(s => s.className);
    for (const className of CLASSES) {
        if (existing.includes(className)) await call('DELETE', '/purge/' + className);
        else await call('POST', '/schemas/' + className, { className });
    }

    const productIds = {};
    for (const p of PRODUCTS) {
        const row = { ...p, priceTagGift: 'gift', priceTagGloss: 'gloss' };
        delete row.colours;
        delete row.gift;
        const names = ['image', 'image2', 'image3'];
        for (let i = 0; i < p.colours.length; i++) row[names[i]] = await image(p.productId + '-' + names[i], 400, 300, p.colours[i]);
        if (p.gift) row.imageGift = await image(p.productId + '-gift', 400, 300, p.gift);
        productIds[p.productId] = await create('Product', row);
    }
    for (let i = 0; i < VARIANTS.length; i++) {
        const [parent, variantId, nameEN, namePL, photosNo, width, height, bleed, priceTag] = VARIANTS[i];
        await create('ProductVariant', {
            parent: { __type: 'Pointer', className: 'Product', objectId: productIds[parent] },
            sort: i + 1, variantId, nameEN, namePL, descriptionEN: nameEN, descriptionPL: namePL, photosNo, width, height,
            bleedLeft: bleed, bleedRight: bleed, bleedTop: bleed, bleedBottom: bleed, priceTag,
            image: await image('variant-' + variantId, 200, 200, [100 + i * 15, 80, 160 - i * 10]),
        });
    }
    for (const tag of Object.keys(PRICES)) {
        const row = { tag };
        COUNTRIES.forEach((c, i) => row[c] = PRICES[tag][i]);
        await create('PriceTag', row);
    }
    for (const country of Object.keys(CURRENCIES)) await create('Currency', { country, currency: CURRENCIES[country] });
    for (const tag of Object.keys(TEXTS)) {
        const row = { tag };
        COUNTRIES.forEach((c, i) => row[c] = TEXTS[tag][i]);
        await create('TextTag', row);
    }
    for (let i = 0; i < TUTORIAL.length; i++) {
        const [titleEN, titlePL, descriptionEN, descriptionPL, rgb] = TUTORIAL[i];
        await create('Tutorial', {
            order: i + 1, titleEN, titlePL, descriptionEN, descriptionPL,
            backgroundPhone: await image('tutorial' + (i + 1) + '-phone', 360, 640, rgb),
            backgroundTablet: await image('tutorial' + (i + 1) + '-tablet', 800, 1280, rgb),
        });
    }
    for (const [code, percent, disable_free_shipment, productId] of VOUCHERS) {
        await create('Voucher', productId ? { code, percent, disable_free_shipment, productId, used: 0 }
            : { code, percent, disable_free_shipment, used: 0 });
    }
    await call('PUT', '/config', { params: {
        minAndroidVersion: 1,
        photosNum: 20,
        infoAfterPurchase: { PL: 'Dziekujemy za zamowienie!', EN: 'Thank you for your order!' },
    } });
    console.log('seeded');
}

main().catch(e => {
    console.error(e);
    process.exit(1);
});
