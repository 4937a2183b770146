package com.quadefen.configcenter.actionListener;

public class SelectAllAction extends AbstractActionListener {
}
