// Script of the PDF export page (pdf_detail.html): shows one diary for printing. The app calls the
// functions below by name and hears through window.nativeEditor when the diary is on the page.
var N = window.nativeEditor, ed = document.getElementById('editor'), imagePath = '';

function baseName(p) { return String(p).split('?')[0].replace(/^.*\//, ''); }
function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;'); }

function initDetail(c) {
    imagePath = c.imagePath || '';
    ed.innerHTML = !c.isJson ? (c.content || '') : JSON.parse(c.content || '[]').map(function (s) {
        if (s.T == 1) return '<img src="' + esc(/^https?:/.test(s.P || '') ? s.P : baseName(s.F || s.P)) + '">';
        return '<p style="font-size:' + (s.S || 16) + 'px;color:#' + (s.C || '333333') + ';text-align:'
            + ['left', 'center', 'right'][s.A || 0] + (s.B ? ';font-weight:bold' : '') + '">'
            + esc(s.X || '').replace(/\n/g, '<br>') + '</p>';
    }).join('');
    refreshAllImage();
    N.onDataFinish();
}

function initDiaryData(full, month, year, day, weekday) {
    document.getElementById('date').textContent = full + ' ' + weekday;
}

function images() { return [].map.call(ed.querySelectorAll('img'), function (img) { return baseName(img.getAttribute('src')); }); }
function getImageList() { return images().join(','); }
function getEditorImageCount() { return images().length; }
function refreshAllImage() {
    [].forEach.call(ed.querySelectorAll('img'), function (img) {
        var src = img.getAttribute('src');
        if (!/^(https?:|\/)/.test(src)) img.src = imagePath + src;
    });
}
function focus() {}
