package cmsp.fbphotos.db;
