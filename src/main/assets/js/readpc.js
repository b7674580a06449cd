/* Reading rule of desktop pages: content needs several paragraphs and more text. */
(function () {
    if (window.mxRead) {
        window.mxRead.accept = function (el, score) {
            return score >= 500 && window.mxRead.paragraphs(el) >= 3;
        };
    }
})();
