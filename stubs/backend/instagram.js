// Stand-in for the Instagram API the app's InstagramPhotos reads (the legacy Instagram API is gone):
// the signed-in user's media are the images in a local folder (SNAPBOOK_INSTAGRAM_DIR, default
// stubs/data/instagram), listed in name order in pages with pagination.next_max_id, and served
// under /instagram/media/. Sign-in is plain: /instagram/oauth/token hands out a fixed token.
const fs = require('fs');
const path = require('path');

const TOKEN = 'instagram-stand-in-token';
const PAGE_SIZE = 4;

function imageSize(buf) {
    if (buf.readUInt32BE(0) === 0x89504e47) return { width: buf.readUInt32BE(16), height: buf.readUInt32BE(20) };
    for (let i = 2; i + 9 < buf.length; i += 2 + buf.readUInt16BE(i + 2)) {
        const marker = buf[i + 1];
        if (marker >= 0xc0 && marker <= 0xc3) return { width: buf.readUInt16BE(i + 7), height: buf.readUInt16BE(i + 5) };
    }
    return { width: 0, height: 0 };
}

module.exports = function (app) {
    const dir = process.env.SNAPBOOK_INSTAGRAM_DIR || path.join(__dirname, '..', 'data', 'instagram');

    app.get('/instagram/oauth/token', (req, res) => res.json({ access_token: TOKEN }));

    app.get('/instagram/users/self/media/recent', (req, res) => {
        if (req.query.access_token !== TOKEN) {
            return res.status(400).json({ meta: { code: 400, error_type: 'OAuthAccessTokenException' } });
        }
        const files = fs.readdirSync(dir).filter(f => /\.(jpe?g|png)$/i.test(f)).sort();
        const start = req.query.max_id ? files.indexOf(req.query.max_id) + 1 : 0;
        const page = files.slice(start, start + PAGE_SIZE);
        const base = `${req.protocol}://${req.get('host')}/instagram/media/`;
        const data = page.map(name => {
            const image = { url: base + encodeURIComponent(name), ...imageSize(fs.readFileSync(path.join(dir, name))) };
            return { id: name, type: 'image', images: { thumbnail: image, standard_resolution: image } };
        });
        const pagination = start + PAGE_SIZE < files.length ? { next_max_id: page[page.length - 1] } : {};
        res.json({ pagination, data, meta: { code: 200 } });
    });

    app.get('/instagram/media/:name', (req, res) => res.sendFile(path.join(dir, path.basename(req.params.name))));
};
