/* Finds the link to the next page (rel=next or a link named "next") and reports it with the
   page's own URL to the nextpage object. */
(function () {
    if (!window.nextpage) {
        return;
    }
    var names = /^\s*(next|next page|more|\u4e0b\u4e00\u9875|\u4e0b\u9875|\u540e\u9875|>|>>|\u00bb|\u203a)\s*$/i;
    var next = document.querySelector('link[rel=next], a[rel=next]');
    if (!next) {
        var links = document.getElementsByTagName('a');
        for (var i = 0; i < links.length && !next; i++) {
            if (names.test(links[i].innerText || links[i].textContent || '')) {
                next = links[i];
            }
        }
    }
    if (next && next.href && next.href.indexOf('javascript:') != 0) {
        window.nextpage.notifyFoundNextPage(next.href, location.href);
    }
})();
