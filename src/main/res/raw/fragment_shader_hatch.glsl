// placeholder shader source: the editor's renderer is not rebuilt
