// Stand-in for the app's Parse backend: parse-server on PostgreSQL, mounted at /parse, plus the
// optional payment (braintree.js) and Instagram (instagram.js) stand-in modules.
const fs = require('fs');
const path = require('path');

// Uploaded files and logs go under the run directory, outside the repository.
const runDir = process.env.SNAPBOOK_RUN_DIR || '/tmp/snapbook-backend';
fs.mkdirSync(runDir, { recursive: true });
process.chdir(runDir);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

async function main() {
    const app = express();
    const parseServer = new ParseServer({
        databaseURI: 'postgres://postgres@127.0.0.1:5433/snapbook',
        appId: 'snapbook',
        clientKey: 'snapbook-client',
        restAPIKey: 'snapbook-client',
        masterKey: 'snapbook-master',
        serverURL: 'http://127.0.0.1:1337/parse',
        cloud: path.join(__dirname, 'cloud.js'),
        filesAdapter: new FSFilesAdapter(),
        fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
        allowClientClassCreation: true,
    });
    await parseServer.start();
    app.use('/parse', parseServer.app);
    for (const name of ['./braintree.js', './instagram.js']) {
        if (fs.existsSync(path.join(__dirname, name))) require(name)(app);
    }
    app.listen(1337, '127.0.0.1', () => console.log('snapbook backend on http://127.0.0.1:1337'));
}

main().catch(e => {
    console.error(e);
    process.exit(1);
});
