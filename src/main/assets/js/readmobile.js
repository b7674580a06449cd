/* Reading rule of mobile pages: short pages, a block with some text in paragraphs is content. */
(function () {
    if (window.mxRead) {
        window.mxRead.accept = function (el, score) {
            return score >= 100;
        };
    }
})();
