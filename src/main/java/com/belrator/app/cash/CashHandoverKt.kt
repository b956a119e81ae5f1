package com.belrator.app.cash
