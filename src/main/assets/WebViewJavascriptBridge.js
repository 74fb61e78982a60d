/* window.WebViewJavascriptBridge: H5 页面与 App 之间的桥, 由 BridgeWebViewClient 在页面加载完成时注入.
   它以 javascript: URL 加载 (换行会被去掉, 百分号会被解码): 只用块注释, 每句以分号结束, 不写百分号. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    var sendMessageQueue = [];
    var receiveMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    /* 发消息给 App: 放进队列, 通知 App 来取 */
    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        messagingIframe.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function init(messageHandler) {
        if (bridge._messageHandler) {
            throw new Error('WebViewJavascriptBridge.init called twice');
        }
        bridge._messageHandler = messageHandler;
        var queued = receiveMessageQueue;
        receiveMessageQueue = null;
        for (var i = 0; i < queued.length; i++) {
            dispatchMessageFromNative(queued[i]);
        }
    }

    function send(data, responseCallback) {
        doSend({data: data}, responseCallback);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend({handlerName: handlerName, data: data}, responseCallback);
    }

    /* App 来取消息: 整个队列编码后经 iframe 交给 App */
    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        messagingIframe.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messageQueueString);
    }

    function dispatchMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            /* App 对页面 callHandler 的回应 */
            var responseCallback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (responseCallback) {
                responseCallback(message.responseData);
            }
            return;
        }
        var callback = function () {};
        if (message.callbackId) {
            var callbackResponseId = message.callbackId;
            callback = function (responseData) {
                doSend({responseId: callbackResponseId, responseData: responseData});
            };
        }
        var handler = messageHandlers[message.handlerName] || bridge._messageHandler;
        if (handler) {
            handler(message.data, callback);
        }
    }

    /* App 发来的消息; init 之前收到的先排队 */
    function _handleMessageFromNative(messageJSON) {
        if (receiveMessageQueue) {
            receiveMessageQueue.push(messageJSON);
        } else {
            dispatchMessageFromNative(messageJSON);
        }
    }

    var bridge = window.WebViewJavascriptBridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = bridge;
    document.dispatchEvent(readyEvent);
})();
