package com.aldero.dataprovider;

parcelable Quaternion;
