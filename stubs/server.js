// Stand-in for the AWS services that the app talks to, which can't be had here, serving HTTPS on
// 127.0.0.1 with the self-signed certificate kept beside this file:
// - DynamoDB: dynalite, in memory, with the app's seven tables and the sample rows of data.json;
// - S3: s3rver, with the bucket that live reports are uploaded to;
// - Cognito Identity: a plain sign-in stand-in that hands every caller an identity id and the
//   credentials that the two stand-ins above accept.
// regions.xml points the AWS SDK's us-east-1 endpoints at these ports. Prints "ready" once all
// three listen.
const fs = require('fs')
const https = require('https')
const os = require('os')
const path = require('path')
const crypto = require('crypto')
const { Transform } = require('stream')
const dynalite = require('dynalite')
const S3rver = require('s3rver')

const PORTS = { dynamodb: 18081, s3: 18082, cognito: 18083 }
const HOST = '127.0.0.1'
const BUCKET = 'live-reports-images'
const TABLES = ['Countries', 'Locations', 'Spot', 'LiveReports', 'Tips', 'Ads', 'Feedback']
// s3rver checks request signatures against this key pair; dynalite checks none.
const CREDENTIALS = { AccessKeyId: 'S3RVER', SecretKey: 'S3RVER' }
const tls = {
  key: fs.readFileSync(path.join(__dirname, 'key.pem')),
  cert: fs.readFileSync(path.join(__dirname, 'cert.pem'))
}

function listen (server, port) {
  return new Promise((resolve, reject) => server.once('error', reject).listen(port, HOST, resolve))
}

// One DynamoDB JSON call, signed with a well-formed header that dynalite accepts.
function dynamo (action, body) {
  const data = JSON.stringify(body)
  const date = new Date().toISOString().replace(/[-:]|\.\d+/g, '')
  return new Promise((resolve, reject) => {
    const req = https.request({
      host: HOST,
      port: PORTS.dynamodb,
      method: 'POST',
      path: '/',
      ca: tls.cert,
      headers: {
        'Content-Type': 'application/x-amz-json-1.0',
        'X-Amz-Target': 'DynamoDB_20120810.' + action,
        'X-Amz-Date': date,
        Authorization: 'AWS4-HMAC-SHA256 Credential=' + CREDENTIALS.AccessKeyId + '/' + date.slice(0, 8) +
          '/us-east-1/dynamodb/aws4_request, SignedHeaders=host;x-amz-date;x-amz-target, Signature=0'
      }
    }, res => {
      let text = ''
      res.on('data', chunk => { text += chunk })
      res.on('end', () => res.statusCode === 200 ? resolve(JSON.parse(text)) : reject(new Error(action + ': ' + text)))
    })
    req.on('error', reject)
    req.end(data)
  })
}

// Plain JSON values as DynamoDB attributes: booleans as the numbers 1 and 0, as the app's mapper
// writes them.
function toItem (row) {
  const item = {}
  for (const [name, value] of Object.entries(row)) {
    if (typeof value === 'string') item[name] = { S: value }
    else if (typeof value === 'boolean') item[name] = { N: value ? '1' : '0' }
    else item[name] = { N: String(value) }
  }
  return item
}

// S3 takes uploads signed chunk by chunk (aws-chunked, as the AWS SDK sends them over HTTPS):
// each chunk is "<hex size>;chunk-signature=<signature>\r\n<data>\r\n", ending with size 0.
// s3rver stores bodies as they come, so this hands it the data alone.
function awsChunkedDecoder () {
  let pending = Buffer.alloc(0)
  return new Transform({
    transform (chunk, encoding, callback) {
      pending = Buffer.concat([pending, chunk])
      for (;;) {
        const lineEnd = pending.indexOf('\r\n')
        if (lineEnd < 0) break
        const size = parseInt(pending.subarray(0, lineEnd).toString().split(';')[0], 16)
        if (pending.length < lineEnd + 2 + size + 2) break
        this.push(pending.subarray(lineEnd + 2, lineEnd + 2 + size))
        pending = pending.subarray(lineEnd + 2 + size + 2)
      }
      callback()
    }
  })
}

// Cognito Identity: GetId gives a new identity id, GetCredentialsForIdentity the stand-in's
// credentials for an hour.
function cognito (req, res) {
  let text = ''
  req.on('data', chunk => { text += chunk })
  req.on('end', () => {
    const action = String(req.headers['x-amz-target'] || '').split('.').pop()
    const body = text ? JSON.parse(text) : {}
    let answer
    if (action === 'GetId') {
      answer = { IdentityId: 'us-east-1:' + crypto.randomUUID() }
    } else if (action === 'GetCredentialsForIdentity') {
      answer = {
        IdentityId: body.IdentityId,
        Credentials: { ...CREDENTIALS, SessionToken: crypto.randomBytes(16).toString('hex'), Expiration: Math.floor(Date.now() / 1000) + 3600 }
      }
    } else {
      res.writeHead(400, { 'Content-Type': 'application/x-amz-json-1.1' })
      return res.end(JSON.stringify({ __type: 'InvalidParameterException', message: 'Unsupported action ' + action }))
    }
    res.writeHead(200, { 'Content-Type': 'application/x-amz-json-1.1' })
    res.end(JSON.stringify(answer))
  })
}

async function main () {
  await listen(dynalite({ ssl: true, ...tls, createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 }), PORTS.dynamodb)
  const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'))
  for (const table of TABLES) {
    await dynamo('CreateTable', {
      TableName: table,
      AttributeDefinitions: [{ AttributeName: 'userId', AttributeType: 'S' }],
      KeySchema: [{ AttributeName: 'userId', KeyType: 'HASH' }],
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 }
    })
    while ((await dynamo('DescribeTable', { TableName: table })).Table.TableStatus !== 'ACTIVE') {
      await new Promise(resolve => setTimeout(resolve, 10))
    }
    for (const row of data[table] || []) await dynamo('PutItem', { TableName: table, Item: toItem(row) })
  }

  const directory = fs.mkdtempSync(path.join(os.tmpdir(), 's3-stand-in-'))
  const s3 = new S3rver({ address: HOST, port: PORTS.s3, silent: true, directory, resetOnClose: true, configureBuckets: [{ name: BUCKET }], ...tls })
  s3.middleware.unshift((ctx, next) => {
    if (ctx.get('x-amz-content-sha256') === 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD') {
      const decoded = ctx.req.pipe(awsChunkedDecoder())
      ctx.req.pipe = (destination, options) => decoded.pipe(destination, options)
    }
    return next()
  })
  await s3.run()

  await listen(https.createServer(tls, cognito), PORTS.cognito)
  console.log('ready')
}

main().catch(err => {
  console.error(err)
  process.exit(1)
})
