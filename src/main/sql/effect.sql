-- The effects database the app ships as res/raw/effect and copies to databases/effect.db on the
-- first run (PGCompositeSDKApi.copyInitData). Schema as in EffectDatabaseHelper version 9, plus the
-- effect_type_order table that its upgrade step creates. Rows are en_US, the locale the app reads.
-- Curve presets are not here: PGCurveApi inserts them from CurveConstants during the same install.
-- Build: sqlite3 src/main/res/raw/effect < src/main/sql/effect.sql
PRAGMA page_size = 1024;
PRAGMA user_version = 9;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE effect_type(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, type TEXT, locale TEXT,
    name TEXT, tag TEXT, description TEXT, icon TEXT, opTime TEXT, isNew INTEGER, color TEXT,
    resInt1 INTEGER, resInt2 INTEGER, resText1 TEXT, resText2 TEXT);
CREATE TABLE effect(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, type TEXT, locale TEXT,
    name TEXT, description TEXT, version INTEGER, requirementStr TEXT, icon TEXT, realRender INTEGER,
    preCmdStr TEXT, gpuCmdStr TEXT, cpuCmd TEXT, textureStr TEXT, typeKey TEXT, idxInType INTEGER,
    packKey TEXT, idxInPack INTEGER, installation INTEGER, installTime Text, isNew INTEGER,
    paramStr TEXT, timeLevel INTEGER, color TEXT, resInt1 INTEGER, resInt2 INTEGER, resText1 TEXT,
    resText2 TEXT);
CREATE TABLE composite_effect(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, name TEXT,
    author TEXT, description TEXT, locale TEXT, version INTEGER, icon TEXT, typeKey TEXT,
    createTime Text, lastmodifyTime Text, jsonStr Text, installation INTEGER, isDefault INTEGER,
    color TEXT, resInt1 INTEGER, resInt2 INTEGER, resText1 TEXT, resText2 TEXT, open INTEGER,
    authorId TEXT, ownerId TEXT, packKey TEXT);
CREATE TABLE composite_effect_lib(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, name TEXT,
    author TEXT, description TEXT, locale TEXT, version INTEGER, icon TEXT, typeKey TEXT,
    createTime Text, lastmodifyTime Text, jsonStr Text, installation INTEGER, isDefault INTEGER,
    color TEXT, tags TEXT, resInt1 INTEGER, resInt2 INTEGER, resText1 TEXT, resText2 TEXT);
CREATE UNIQUE INDEX key_locale_unique_index ON composite_effect_lib (key, locale);
CREATE TABLE composite_effect_lib_meta(id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, key TEXT,
    resInt1 INTEGER, resInt2 INTEGER, resText1 TEXT, resText2 TEXT);
CREATE INDEX tag_index ON composite_effect_lib_meta (tag);
CREATE UNIQUE INDEX tag_key_unique_index ON composite_effect_lib_meta (tag, key);
CREATE TABLE composite_effect_share_url(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, url TEXT);
CREATE TABLE effect_color_curve(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT,
    icon TEXT, name1 TEXT, name2 TEXT, installTime TEXT, userId TEXT, isDefault INTEGER);
CREATE TABLE composite_effect_pack(id INTEGER PRIMARY KEY AUTOINCREMENT, packKey TEXT, price TEXT,
    name TEXT, coverETag TEXT, description TEXT, tag TEXT, createTime TEXT, authorId TEXT,
    authorName TEXT, authorAvatar TEXT, isDefault TEXT, hot TEXT, downloadCnt TEXT, productId TEXT,
    lastModifyTime TEXT);
CREATE TABLE composite_effect_favorite(key TEXT PRIMARY KEY);
CREATE TABLE effect_type_order (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,
    effect_key TEXT NOT NULL, effect_type TEXT NOT NULL, effect_order INTEGER NOT NULL);

-- Effect types: key, type, locale, name, tag, description, icon, opTime, isNew, color.
INSERT INTO effect_type (key, type, locale, name, tag, description, icon, opTime, isNew, color,
    resInt1, resInt2, resText1, resText2) VALUES
    ('C360_FilmFlex', 'Filter', 'en_US', 'Film', 'film', 'Film looks', 'c360_filmflex.png', '1500000000000', 0, '0x8d6e63', 0, 0, '', ''),
    ('C360_BW', 'Filter', 'en_US', 'B&W', 'bw', 'Black and white', 'c360_bw.png', '1500000000000', 0, '0x616161', 0, 0, '', ''),
    ('Lighting_Halo', 'Lighting', 'en_US', 'Flare', 'flare', 'Light flares', 'lighting_halo.png', '1500000000000', 0, '0xffa726', 0, 0, '', ''),
    ('Lighting_Grain', 'Lighting', 'en_US', 'Grain', 'grain', 'Film grain', 'lighting_grain.png', '1500000000000', 0, '0x9e9d24', 0, 0, '', ''),
    ('LUT_Default', 'LUT', 'en_US', 'Colour', 'lut', 'Colour lookup tables', 'lut_default.png', '1500000000000', 0, '0x26a69a', 0, 0, '', ''),
    ('Composite_Default', 'Composite', 'en_US', 'Composite', '', '', '', '1500000000000', 0, '0x5a9fcb', 0, 0, '', '');

-- The Lighting types get an unset order, as EffectDatabaseHelper.upgradeFrom8To9 seeds them.
INSERT INTO effect_type_order (effect_key, effect_type, effect_order)
    SELECT key, type, -1 FROM effect_type WHERE type = 'Lighting';

-- Effects. Filters carry one opacity NoEffectItem (key EffectOpacity, effectKey ''), sent as
-- "|EffectOpacity=v"; Lighting effects carry Opacity and textureAngle for the first command of
-- gpuCmdStr and a texture in slot 1 (files/effect/<type>/texture/<textureDir>/<name>).
INSERT INTO effect (key, type, locale, name, description, version, requirementStr, icon, realRender,
    preCmdStr, gpuCmdStr, cpuCmd, textureStr, typeKey, idxInType, packKey, idxInPack, installation,
    installTime, isNew, paramStr, timeLevel, color, resInt1, resInt2, resText1, resText2) VALUES
    ('C360_FilmFlex_Classic', 'Filter', 'en_US', 'Classic', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'c360_filmflex_classic.png', 0,
     '', 'FilmFlex_Classic;Strength=1.0', '', '', 'C360_FilmFlex', 0, '', 0, 1, '1500000000000', 0,
     '{"items":{"noEffectItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"EffectOpacity","effectKey":"","type":"NoEffectItem"}]}}',
     0, '0x8d6e63', 0, 0, '', ''),
    ('C360_FilmFlex_Warm', 'Filter', 'en_US', 'Warm', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'c360_filmflex_warm.png', 0,
     '', 'FilmFlex_Warm;Temperature=20', '', '', 'C360_FilmFlex', 1, '', 0, 1, '1500000000000', 0,
     '{"items":{"noEffectItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"EffectOpacity","effectKey":"","type":"NoEffectItem"}]}}',
     0, '0x8d6e63', 0, 0, '', ''),
    ('C360_BW_Normal', 'Filter', 'en_US', 'Mono', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'c360_bw_normal.png', 0,
     '', 'BW_Normal', '', '', 'C360_BW', 0, '', 0, 1, '1500000000000', 0,
     '{"items":{"noEffectItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"EffectOpacity","effectKey":"","type":"NoEffectItem"}]}}',
     0, '0x616161', 0, 0, '', ''),
    ('C360_BW_Strong', 'Filter', 'en_US', 'Contrast', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'c360_bw_strong.png', 0,
     '', 'BW_Normal|Effect=LightZ_Base;Contrast=30', '', '', 'C360_BW', 1, '', 0, 1, '1500000000000', 0,
     '{"items":{"noEffectItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"EffectOpacity","effectKey":"","type":"NoEffectItem"}]}}',
     0, '0x616161', 0, 0, '', ''),
    ('Lighting_Halo_22', 'Lighting', 'en_US', 'Halo', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'lighting_halo_22.png', 0,
     '', 'Blend_Screen_Mix;Opacity=100;textureAngle=0', '', '{"textureDir":"lighting_halo","type":0,"items":[{"name":"halo_22.png","index":1,"type":1}]}',
     'Lighting_Halo', 0, '', 0, 1, '1500000000000', 0,
     '{"items":{"floatItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"Opacity","effectKey":"Blend_Screen_Mix","type":"FloatItem"},{"min":0,"max":360,"step":1,"defaultValue":0,"value":0,"noEffectValue":0,"key":"textureAngle","effectKey":"Blend_Screen_Mix","type":"FloatItem"}]}}',
     0, '0xffa726', 0, 0, '', ''),
    ('Lighting_Halo_23', 'Lighting', 'en_US', 'Sun', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'lighting_halo_23.png', 0,
     '', 'Blend_Screen_Mix;Opacity=100;textureAngle=0', '', '{"textureDir":"lighting_halo","type":0,"items":[{"name":"halo_23.png","index":1,"type":1}]}',
     'Lighting_Halo', 1, '', 0, 1, '1500000000000', 0,
     '{"items":{"floatItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"Opacity","effectKey":"Blend_Screen_Mix","type":"FloatItem"},{"min":0,"max":360,"step":1,"defaultValue":0,"value":0,"noEffectValue":0,"key":"textureAngle","effectKey":"Blend_Screen_Mix","type":"FloatItem"}]}}',
     0, '0xffa726', 0, 0, '', ''),
    ('Lighting_Grain_02', 'Lighting', 'en_US', 'Fine', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'lighting_grain_02.png', 0,
     '', 'Blend_Over_Mix;Opacity=40;textureAngle=0', '', '{"textureDir":"lighting_grain","type":0,"items":[{"name":"grain_02.jpg","index":1,"type":1}]}',
     'Lighting_Grain', 0, '', 0, 1, '1500000000000', 0,
     '{"items":{"floatItems":[{"defaultValue":40,"max":100,"min":0,"step":1,"value":40,"effectKey":"Blend_Over_Mix","key":"Opacity","type":"FloatItem"},{"defaultValue":0,"max":360,"min":0,"step":1,"value":0,"effectKey":"Blend_Over_Mix","key":"textureAngle","type":"FloatItem"}]}}',
     0, '0x9e9d24', 0, 0, '', ''),
    ('LUT_Default_01', 'LUT', 'en_US', 'Teal', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'lut_default_01.png', 0,
     '', 'LUT3D_Mix;Opacity=100', '', '{"textureDir":"lut_default","type":0,"items":[{"name":"lut_01.png","index":1,"type":1}]}',
     'LUT_Default', 0, '', 0, 1, '1500000000000', 0,
     '{"items":{"floatItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"Opacity","effectKey":"LUT3D_Mix","type":"FloatItem"}]}}',
     0, '0x26a69a', 0, 0, '', ''),
    ('LUT_Default_02', 'LUT', 'en_US', 'Amber', '', 1,
     '{"sdkMin":500,"sdkMax":2147483647,"engineMin":10,"engineMax":2147483647}', 'lut_default_02.png', 0,
     '', 'LUT3D_Mix;Opacity=100', '', '{"textureDir":"lut_default","type":0,"items":[{"name":"lut_02.png","index":1,"type":1}]}',
     'LUT_Default', 1, '', 0, 1, '1500000000000', 0,
     '{"items":{"floatItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"Opacity","effectKey":"LUT3D_Mix","type":"FloatItem"}]}}',
     0, '0x26a69a', 0, 0, '', '');

-- The packs the filter list shows, oldest first: favourites, the user's own, the built-in set.
INSERT INTO composite_effect_pack (packKey, price, name, coverETag, description, tag, createTime,
    authorId, authorName, authorAvatar, isDefault, hot, downloadCnt, productId, lastModifyTime) VALUES
    ('favorite', '0', 'Favorites', 'pack_favorite.png', '', '', '1500000000001', '', '', '', 'true', '0', '0', '', '1500000000001'),
    ('mine', '0', 'Mine', 'pack_mine.png', '', '', '1500000000002', '', '', '', 'true', '0', '0', '', '1500000000002'),
    ('builtin', '0', 'Featured', 'pack_builtin.png', '', '', '1500000000003', '', '', '', 'true', '0', '0', '', '1500000000003');

-- Composites: plain JSON; each effectList entry names an effect above (or a built-in adjustment
-- by its type) and carries its param.
INSERT INTO composite_effect (key, name, author, description, locale, version, icon, typeKey,
    createTime, lastmodifyTime, jsonStr, installation, isDefault, color, resInt1, resInt2, resText1,
    resText2, open, authorId, ownerId, packKey) VALUES
    ('Composite_Default_01', 'Film', '', '', 'en_US', 6, 'ce_Composite_Default_01.jpg', 'Composite_Default',
     '1500000000000', '1500000000400',
     '{"key":"Composite_Default_01","name":"Film","author":"","description":"","version":6,"icon":"ce_Composite_Default_01.jpg","createTime":1500000000000,"lastModifyTime":1500000000400,"isDefault":1,"color":"0x5a9fcb","locale":"en_US","tags":"","authorId":"","ownerId":"","packKey":"builtin","effectList":[{"type":"Filter","key":"C360_FilmFlex_Classic","name":"Classic","packKey":"","param":{"items":{"noEffectItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":80,"noEffectValue":0,"key":"EffectOpacity","effectKey":"","type":"NoEffectItem"}]}}}]}',
     1, 1, '0x5a9fcb', 0, 0, '', '', 0, '', '', 'builtin'),
    ('Composite_Default_02', 'Flare', '', '', 'en_US', 6, 'ce_Composite_Default_02.jpg', 'Composite_Default',
     '1500000000000', '1500000000300',
     '{"key":"Composite_Default_02","name":"Flare","author":"","description":"","version":6,"icon":"ce_Composite_Default_02.jpg","createTime":1500000000000,"lastModifyTime":1500000000300,"isDefault":1,"color":"0x5a9fcb","locale":"en_US","tags":"","authorId":"","ownerId":"","packKey":"builtin","effectList":[{"type":"Filter","key":"C360_BW_Normal","name":"Mono","packKey":"","param":{"items":{"noEffectItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"EffectOpacity","effectKey":"","type":"NoEffectItem"}]}}},{"type":"Lighting","key":"Lighting_Halo_22","name":"Halo","packKey":"","param":{"items":{"floatItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":60,"noEffectValue":0,"key":"Opacity","effectKey":"Blend_Screen_Mix","type":"FloatItem"},{"min":0,"max":360,"step":1,"defaultValue":0,"value":90,"noEffectValue":0,"key":"textureAngle","effectKey":"Blend_Screen_Mix","type":"FloatItem"}]}}}]}',
     1, 1, '0x5a9fcb', 0, 0, '', '', 0, '', '', 'builtin'),
    ('Composite_Default_03', 'Faded', '', '', 'en_US', 6, 'ce_Composite_Default_03.jpg', 'Composite_Default',
     '1500000000000', '1500000000200',
     '{"key":"Composite_Default_03","name":"Faded","author":"","description":"","version":6,"icon":"ce_Composite_Default_03.jpg","createTime":1500000000000,"lastModifyTime":1500000000200,"isDefault":1,"color":"0x5a9fcb","locale":"en_US","tags":"","authorId":"","ownerId":"","packKey":"builtin","effectList":[{"type":"LUT","key":"LUT_Default_01","name":"Teal","packKey":"","param":{"items":{"floatItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"Opacity","effectKey":"LUT3D_Mix","type":"FloatItem"}]}}},{"type":"Fade","key":"Fade","name":"composite_sdk_fade","packKey":"","param":{"items":{"floatItems":[{"min":0,"max":100,"step":1,"defaultValue":0,"value":30,"noEffectValue":0,"key":"Strength","effectKey":"Fade","type":"FloatItem"}]}}}]}',
     1, 1, '0x5a9fcb', 0, 0, '', '', 0, '', '', 'builtin'),
    ('Composite_Default_04', 'Grain', '', '', 'en_US', 6, 'ce_Composite_Default_04.jpg', 'Composite_Default',
     '1500000000000', '1500000000100',
     '{"key":"Composite_Default_04","name":"Grain","author":"","description":"","version":6,"icon":"ce_Composite_Default_04.jpg","createTime":1500000000000,"lastModifyTime":1500000000100,"isDefault":1,"color":"0x5a9fcb","locale":"en_US","tags":"","authorId":"","ownerId":"","packKey":"builtin","effectList":[{"type":"Filter","key":"C360_FilmFlex_Warm","name":"Warm","packKey":"","param":{"items":{"noEffectItems":[{"min":0,"max":100,"step":1,"defaultValue":100,"value":100,"noEffectValue":0,"key":"EffectOpacity","effectKey":"","type":"NoEffectItem"}]}}},{"type":"Lighting","key":"Lighting_Grain_02","name":"Fine","packKey":"","param":{"items":{"floatItems":[{"defaultValue":40,"max":100,"min":0,"step":1,"value":40,"effectKey":"Blend_Over_Mix","key":"Opacity","type":"FloatItem"},{"defaultValue":0,"max":360,"min":0,"step":1,"value":0,"effectKey":"Blend_Over_Mix","key":"textureAngle","type":"FloatItem"}]}}}]}',
     1, 1, '0x5a9fcb', 0, 0, '', '', 0, '', '', 'builtin');
