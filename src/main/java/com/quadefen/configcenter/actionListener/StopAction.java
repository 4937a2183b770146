package com.quadefen.configcenter.actionListener;

public class StopAction extends AbstractActionListener {
}
