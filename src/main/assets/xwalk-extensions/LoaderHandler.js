// JavaScript API of the LoaderHandler extension: text messages are JSON {name, data}; binary
// messages (touches) reach the listener as they are.
var listener = null;

extension.setMessageListener(function(message) {
  if (listener) {
    listener(typeof message === "string" ? JSON.parse(message) : message);
  }
});

exports.postMessage = function(name, data) {
  extension.postMessage(JSON.stringify({name: name, data: data}));
};

exports.sendSyncMessage = function(name, data) {
  return extension.internal.sendSyncMessage(JSON.stringify({name: name, data: data}));
};

exports.postBinaryMessage = function(bytes) {
  extension.postBinaryMessage(bytes);
};

exports.setMessageListener = function(callback) {
  listener = callback;
};
