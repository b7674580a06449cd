/* Detects whether the page has content to read: marks it with the mx-read attribute and sets
   window.mxReadable. */
(function () {
    var r = window.mxRead;
    var content = r ? r.findContent() : null;
    window.mxReadable = content != null;
    if (content) {
        content.setAttribute('mx-read', 'content');
    }
})();
