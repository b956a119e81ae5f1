package com.belrator.app.parcels
