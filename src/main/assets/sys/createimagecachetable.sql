create table if not exists ImgInfoCacheTab(id integer primary key autoincrement, url text, cachefilename text, updatetime text)
