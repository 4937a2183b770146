package com.quadefen.configcenter.actionListener;

public class DeleteAction extends AbstractActionListener {
}
