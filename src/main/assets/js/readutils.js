/* Reading helpers shared by readmobile.js, readpc.js and readdetect.js: window.mxRead. */
(function () {
    var r = window.mxRead = window.mxRead || {};
    r.textLength = function (el) {
        return (el.innerText || el.textContent || '').replace(/\s+/g, '').length;
    };
    r.paragraphs = function (el) {
        return el.getElementsByTagName('p').length;
    };
    /* The block with the most text in paragraphs of its own that passes the page kind's rule. */
    r.findContent = function () {
        var best = null, bestScore = 0, blocks = document.querySelectorAll('article, div, section, td');
        for (var i = 0; i < blocks.length; i++) {
            var score = 0, ps = blocks[i].children;
            for (var j = 0; j < ps.length; j++) {
                if (ps[j].tagName == 'P' || ps[j].tagName == 'BR') {
                    score += r.textLength(ps[j]) + 1;
                }
            }
            if (score > bestScore && (!r.accept || r.accept(blocks[i], score))) {
                best = blocks[i];
                bestScore = score;
            }
        }
        return best;
    };
})();
